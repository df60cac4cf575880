/*
 * Maps each comparison-service call to its relative OpenAPI path, which is read through getUrl.
 */
package kd.bos.ctcompare.enums;

/**
 * 比对服务的OpenAPI地址
 */
public enum CtCpApiUrlEnum {
	/** 获取对比单据信息 */
	GETCPBILLINFOS("/ctcp/getCpBillInfos");

	private final String url;

	CtCpApiUrlEnum(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
