package com.belberix.baby.cms;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/**
 * Part of the CMS stand-in: the files it hands out for the seed data. A picture is a plain
 * 320×240 image, one colour a name with a light disc on it; a frame ("frame-portrait…" 240×320,
 * other "frame-…" 320×240) a coloured border around a clear middle; a recording is a short stand-in file.
 */
class Pictures {
    static byte[] make(String name) {
        if (name.endsWith(".mp4")) {
            return ("recording " + name).getBytes(StandardCharsets.UTF_8);
        }
        System.setProperty("java.awt.headless", "true");
        boolean frame = name.startsWith("frame-");
        boolean portrait = name.startsWith("frame-portrait");
        int w = portrait ? 240 : 320, h = portrait ? 320 : 240;
        BufferedImage image = new BufferedImage(w, h, frame ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, w, h);
        if (frame) {
            g.setComposite(AlphaComposite.Clear);
            g.fillRect(24, 24, w - 48, h - 48);
        } else {
            g.setColor(Color.WHITE);
            g.fillOval(110, 70, 100, 100);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, name.endsWith(".jpg") ? "jpg" : "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
