package com.ralnovo.standard.hardware.model;

import com.ralnovo.can.hardware.model.BaseErrorModel;

/**
 * A reported error that has cleared: the board, cell, code and message it was raised with.
 */
public class ErrorRecoverModel extends BaseErrorModel {
}
