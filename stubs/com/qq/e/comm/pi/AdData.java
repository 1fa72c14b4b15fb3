package com.qq.e.comm.pi;

// Stand-in for the GDT SDK's material of a template ad: the members the project calls.
public interface AdData {
	String getTitle();

	String getDesc();

	int getAdPatternType();

	int getECPM();
}
