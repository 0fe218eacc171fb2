/*
 * Maps a charisma score to one of five levels, where 5 is the lowest and 1 the highest, and maps
 * levels to display names and entry scores.
 */
package com.brilarix.buzhai.utils;

public enum CharismaLevel {

	WOODLOUSE("默默土鳖",5),
	CLOWN("冒泡二货",4),
	LOSTER("屌丝",3),
	HANDSOME("帅锅",2),
	RICHREDNECKS("土豪帅",1);

	private String name;
	private int level;
	
	private CharismaLevel(String name, int level) {
		this.name = name;
		this.level = level;
	}

	/**
	 * Linear search over the constants; any level outside 1 to 5 gives null.
	 */
	public static String getName(int level) {
		for (CharismaLevel c : CharismaLevel.values()) {
			if (c.getLevel() == level) {
				return c.name;
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	
	/**
	 * Example: score 750 is at least 500 but below 1000, so level 3 is returned; negative scores
	 * give level 5.
	 */
	public static int score2Level(int score){
		if(score < 200)
			return WOODLOUSE.level;
		else if(score >=200 && score <500)
			return CLOWN.level;
		else if(score >=500 && score <1000)
			return LOSTER.level;
		else if(score >=1000 && score <6000)
			return HANDSOME.level;
		else
			return RICHREDNECKS.level;
	}
	
	
	/**
	 * Gives the lower score bound used by score2Level for each level; level 5 and any unknown
	 * level give 0.
	 */
	public static int getMinScore(int level){
		int score = 0;
		switch (level) {
		case 1:
			score = 6000;
			break;
		case 2:
			score = 1000;
			break;
		case 3:
			score = 500;
			break;
		case 4:
			score = 200;
			break;
		default:
			break;
		}
		return score;
	}
	
	/**
	 * Returns the next level up, capped at 1, so a score of 6000 or more still returns 1.
	 */
	public static int nextLevel(int score){
		if(score < 200)
			return CLOWN.level;
		else if(score >=200 && score <500)
			return LOSTER.level;
		else if(score >=500 && score <1000)
			return HANDSOME.level;
		else if(score >=1000 && score <6000)
			return RICHREDNECKS.level;
		else
			return RICHREDNECKS.level;
	}
}
