package com.welrarix.flow.common.sheet.pojo;

import com.welrarix.flow.model.SheetInst;

/**
 * The sheet a browser sends to create or save: a SheetInst with its business data.
 */
public class SheetInfo extends SheetInst {
}
