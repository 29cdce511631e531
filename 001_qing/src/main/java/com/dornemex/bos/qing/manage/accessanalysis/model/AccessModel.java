/*
 * Holds one row of access statistics: counts of visits, exports, prints, publishes and pushes,
 * plus a total. Subclasses add who or what the row is about and turn the counts into export maps.
 * The total is stored on its own and is not derived from the other five counts.
 */
package com.dornemex.bos.qing.manage.accessanalysis.model;

public class AccessModel {
	private int visit;
	private int export;
	private int print;
	private int publish;
	private int push;
	private int total;

	public int getVisit() {
		return visit;
	}
	public void setVisit(int visit) {
		this.visit = visit;
	}
	public int getExport() {
		return export;
	}
	public void setExport(int export) {
		this.export = export;
	}
	public int getPrint() {
		return print;
	}
	public void setPrint(int print) {
		this.print = print;
	}
	public int getPublish() {
		return publish;
	}
	public void setPublish(int publish) {
		this.publish = publish;
	}
	public int getPush() {
		return push;
	}
	public void setPush(int push) {
		this.push = push;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}

}
