package jcf.xml;

import jcf.xml.marshaller.model.CrudBean;

/** Test model class, found by name in the registered model package. */
public class Order extends CrudBean {
	private String orderNo;
	private int amount;
	private Order next;

	public String getOrderNo() { return orderNo; }
	public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public Order getNext() { return next; }
	public void setNext(Order next) { this.next = next; }
	public void setNote(String note) { }
}
