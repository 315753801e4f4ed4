/*
 * Carries the fields read from one ID card; being Serializable lets it travel as an Intent extra
 * in the OCR result. Fields are filled one setter at a time, and only certid has a getter here.
 */
package io.github.prirotra.ocr;

import java.io.Serializable;

/**
 * OCR识别出的身份证信息, 由 OcrCameraActivity 以 OCR_IDENTITYINFO 返回
 */
public class IdentityInfo implements Serializable {

	private String name;
	private String sex;
	private String fork;
	private String birthday;
	private String address;
	private String certid;
	private String issue_authority;
	private String vaild_priod;
	/**
	 * Which side of the card the fields were read from.
	 */
	private IDCardEnum type;

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setFork(String fork) {
		this.fork = fork;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCertid() {
		return certid;
	}

	public void setCertid(String certid) {
		this.certid = certid;
	}

	public void setIssue_authority(String issue_authority) {
		this.issue_authority = issue_authority;
	}

	public void setVaild_priod(String vaild_priod) {
		this.vaild_priod = vaild_priod;
	}

	public void setType(IDCardEnum type) {
		this.type = type;
	}
}
