package com.pelleren;

/**
 * An enumeration selecting the type of feedback
 * 
 */
public enum FeedbackType {
	FEEDBACK, BUG, FEATURE_REQUEST, OTHER
}
