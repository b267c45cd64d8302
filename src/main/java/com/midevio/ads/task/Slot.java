/*
 * Holds one ad slot's settings: app id, app sign, conversion aim, slot type and slot id. Instances
 * come only from the nested Builder, because the constructor is private. Its chained setters fill
 * values, and builder() copies them into a new Slot. The public fields and setters still allow
 * changes after building.
 */
package com.midevio.ads.task;

public class Slot {
	
	public String appId;
	public String appsign;
	public String convertAim;
	public String slotType;//广告类型
	public String slotId;//广告位id
    public String getAppId() {
		return appId;
	}
	public String getAppsign() {
		return appsign;
	}
    public String getConvertAim() {
		return convertAim;
	}
	public String getSlotId(){
		return slotId;
	}
	public String getSlotType() {
		return slotType;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setAppsign(String appsign) {
		this.appsign = appsign;
	}
	public void setConvertAim(String convertAim) {
		this.convertAim = convertAim;
	}
	public void setSlotId(String slotId) {
		this.slotId = slotId;
	}
	public void setSlotType(String slotType) {
		this.slotType = slotType;
	}
	/**
	 * Copies each builder field as it stands, so builder fields never set stay null here.
	 */
	private Slot(Builder builder) {
		this.appId = builder.appId;
		this.appsign = builder.appsign;
		this.slotId = builder.slotId;
		this.slotType = builder.slotType;
		this.convertAim = builder.convertAim;
	}

	public static class Builder {
		public String appId;
		public String appsign;
		public String slotId;
		public String slotType;
		/**
		 * Starts as an empty string, not null, so a built Slot has a non-null convertAim even when
		 * the setter is never called.
		 */
		public String convertAim = "";

		public Builder appId(String val) {
			appId = val;
			return this;
		}

		public Builder appsign(String val) {
			appsign = val;
			return this;
		}

		/**
		 * Each call returns a new Slot with the builder's current values, so one builder can build
		 * several slots.
		 */
		public Slot builder() {
			return new Slot(this);
		}

		public Builder convertAim(String val) {
			convertAim = val;
			return this;
		}

		public Builder slotId(String val) {
			slotId = val;
			return this;
		}

		public Builder slotType(String val) {
			slotType = val;
			return this;
		}
	}

}
