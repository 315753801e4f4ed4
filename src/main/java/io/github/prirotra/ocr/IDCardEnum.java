/*
 * The two sides of an ID card, each with the int code sent in OcrCameraActivity's intent.
 */
package io.github.prirotra.ocr;

/**
 * 身份证的两面: 人像面(FaceEmblem) 与 国徽面(NationalEmblem)
 */
public enum IDCardEnum {
	FaceEmblem(0), NationalEmblem(1);

	private final int value;

	IDCardEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
