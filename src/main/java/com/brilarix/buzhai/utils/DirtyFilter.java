/*
 * Finds the first sensitive word in a text by a case-insensitive substring search over a built-in
 * list, which callers can extend with addKeywords.
 */
package com.brilarix.buzhai.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * 敏感词过滤：昵称、评论里含有敏感词时找出这个词。
 */
public class DirtyFilter {
	// 内置敏感词
	private static final String[] WORDS = { "法轮", "台独", "藏独", "色情", "裸聊", "援交", "卖淫",
			"嫖娼", "赌博", "毒品", "冰毒", "枪支", "代开发票", "办证" };

	/**
	 * Kept in insertion order: built-in words first, then added ones. That order decides which
	 * match is reported.
	 */
	private List<String> mKeywords = new ArrayList<String>();

	public DirtyFilter(Context context) {
		for (String word : WORDS) {
			mKeywords.add(word);
		}
	}

	/**
	 * 追加敏感词
	 */
	public void addKeywords(List<String> keywords) {
		// Duplicates are not removed; they only cost extra checks.
		mKeywords.addAll(keywords);
	}

	/**
	 * 返回文字里的第一个敏感词，没有则返回 null
	 */
	public String isDirty(String text) {
		// Both sides are lowercased, so Latin letters match in any case.
		String lower = text.toLowerCase();
		for (String word : mKeywords) {
			if (lower.contains(word.toLowerCase())) {
				// The word is returned as stored, and the first hit in list order wins, e.g. for
				// "赌博和裸聊" the result is "裸聊" because it comes earlier in the list.
				return word;
			}
		}
		return null;
	}
}
