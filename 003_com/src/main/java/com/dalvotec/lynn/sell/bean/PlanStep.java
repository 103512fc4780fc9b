package com.dalvotec.lynn.sell.bean;

/**
 * One step of a ShipmentPlan: the arguments of one SerialOperation.openLiftCellWithTime call, in
 * constructor order.
 */
public final class PlanStep {
  /**
   * All fields stay 0. The setters are private, so a step built this way cannot be filled in from
   * outside.
   */
  public PlanStep() {}

  /**
   * All six parameters are int, so arguments passed in the wrong order still compile. The order
   * must match openLiftCellWithTime.
   */
  public PlanStep(int module, int direction, int column, int downTime, int riseTime, int liftTime) {
    this.module = module;
    this.direction = direction;
    this.column = column;
    this.downTime = downTime;
    this.riseTime = riseTime;
    this.liftTime = liftTime;
  }

  private int module;
  private int direction;
  private int column;
  private int downTime;
  private int riseTime;
  private int liftTime;

  public final int getModule() {
    return module;
  }

  /**
   * 设置
   *
   * @param module
   */
  private void setModule(int module) {
    this.module = module;
  }

  public final int getDirection() {
    return direction;
  }

  /**
   * 设置
   *
   * @param direction
   */
  private void setDirection(int direction) {
    this.direction = direction;
  }

  public final int getColumn() {
    return column;
  }

  /**
   * 设置
   *
   * @param column
   */
  private void setColumn(int column) {
    this.column = column;
  }

  public final int getDownTime() {
    return downTime;
  }

  /**
   * 设置
   *
   * @param downTime
   */
  private void setDownTime(int downTime) {
    this.downTime = downTime;
  }

  public final int getRiseTime() {
    return riseTime;
  }

  /**
   * 设置
   *
   * @param riseTime
   */
  private void setRiseTime(int riseTime) {
    this.riseTime = riseTime;
  }

  /**
   * Stored as given.
   */
  public final int getLiftTime() {
    return liftTime;
  }

  /**
   * 设置
   *
   * @param liftTime
   */
  private void setLiftTime(int liftTime) {
    this.liftTime = liftTime;
  }

}
