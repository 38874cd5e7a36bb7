package com.belberix.baby.event;

/**
 * 查询设备事件类
 */
public class QueryDevicesEvent {
}
