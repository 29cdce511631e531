/*
 * Plain data holder for one push entry: a name, a naming rule, an integer target and a schedule
 * string, each stored and returned through its own accessor pair, with target left at 0 until set.
 */
package com.dornemex.bos.qing.manage.model;

public class PushDetailVO {
	private String name;
	private String nameRule;
	private int target;
	private String pushSchedule;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNameRule() {
		return nameRule;
	}

	public void setNameRule(String nameRule) {
		this.nameRule = nameRule;
	}
	
	public void setPushSchedule(String pushSchedule) {
		this.pushSchedule = pushSchedule;
	}

	public String getPushSchedule() {
		return pushSchedule;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public int getTarget() {
		return target;
	}

}
