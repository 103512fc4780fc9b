/*
 * Empty subclass of BaseErrorModel that adds no fields or behaviour.
 */
package com.ralnovo.can.hardware.model;

public class ErrorRecoverModel extends BaseErrorModel {
	
}
