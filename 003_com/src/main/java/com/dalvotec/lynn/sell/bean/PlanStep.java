package com.dalvotec.lynn.sell.bean;

/**
 * The constructor's parameter names differ from the field names: preferential goes into subtotal,
 * couponDiscount into discount and memberDiscount into tax.
 */
public final class SaleSummary {
  public SaleSummary() {}

  private SaleSummary(int quantity, int price, int preferential, int couponDiscount, int memberDiscount, int total) {
    this.quantity = quantity;
    this.price = price;
    this.subtotal = preferential;
    this.discount = couponDiscount;
    this.tax = memberDiscount;
    this.total = total;
  }

  private int quantity;  // 数量
  private int price;  // 单价
  /**
   * The label on each field gives its meaning; subtotal holds the preferential amount and tax the
   * member discount.
   */
  private int subtotal;  // 优惠
  private int discount;  // 优惠券优惠
  private int tax;  // 会员优惠
  private int total;  // 总价

  public final int getQuantity() {
    return quantity;
  }

  /**
   * 设置
   *
   * @param quantity 数量
   */
  private void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public final int getPrice() {
    return price;
  }

  /**
   * 设置
   *
   * @param price 单价
   */
  private void setPrice(int price) {
    this.price = price;
  }

  public final int getSubtotal() {
    return subtotal;
  }

  /**
   * 设置
   *
   * @param subtotal 优惠
   */
  private void setSubtotal(int subtotal) {
    this.subtotal = subtotal;
  }

  public final int getDiscount() {
    return discount;
  }

  /**
   * 设置
   *
   * @param discount 优惠券优惠
   */
  private void setDiscount(int discount) {
    this.discount = discount;
  }

  public final int getTax() {
    return tax;
  }

  /**
   * 设置
   *
   * @param tax 会员优惠
   */
  private void setTax(int tax) {
    this.tax = tax;
  }

  /**
   * Total is stored as given and is never computed from the other amounts.
   */
  public final int getTotal() {
    return total;
  }

  /**
   * 设置
   *
   * @param total 总价
   */
  private void setTotal(int total) {
    this.total = total;
  }

}
