#!/bin/sh
# Unpacks the AAR dependencies (their classes onto the class path) and makes R.java and the
# resource table that Robolectric loads with Debian's aapt.
set -e
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
S=""; P=""
for f in $T/aar-deps/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n; mkdir -p $d; unzip -qo $f -d $d
  # androidx.test:monitor is Robolectric's, a test dependency: its classes go with the tests.
  case $n in androidx.test.*) C=$T/test-classes ;; *) C=$T/classes ;; esac
  # exit 11: a classes.jar that holds nothing but META-INF
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $C -x 'META-INF/*' || [ $? = 11 ]; fi
  case $n in androidx.test.*) continue ;; esac
  if [ -d $d/res ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.belberix.baby\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
