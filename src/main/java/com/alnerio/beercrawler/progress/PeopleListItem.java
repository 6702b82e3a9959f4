/*
 * A list row whose drink count is read from the fragment's progress data when the row is made.
 */
package com.alnerio.beercrawler.progress;

/**
 * One row of the Friends list: its text, the user id it belongs to and that user's drink
 * count, by which the rows are sorted.
 */
class PeopleListItem {

	final String text;
	final String userId;
	final long lastUpdated;
	/**
	 * Stays 0 when no user with this id is known. It is computed once and does not follow later
	 * drinks.
	 */
	int count = 0;

	PeopleListItem(PeopleListFragment fragment, String text, String userId, long lastUpdated) {
		this.text = text;
		this.userId = userId;
		this.lastUpdated = lastUpdated;
		ProgressUserData user = fragment.progressData.findUser(userId);
		if (user != null) {
			count = user.countDrinks();
		}
	}

	@Override
	public String toString() {
		return text;
	}
}
