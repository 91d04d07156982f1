package com.welrarix.flow.common.sheet.pojo;

/**
 * The sheet number of the sheet package; the same as com.welrarix.flow.common.vo.SheetNO.
 */
public class SheetNO extends com.welrarix.flow.common.vo.SheetNO {
}
