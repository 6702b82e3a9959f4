package com.alnerio.beercrawler.progress;

/**
 * One row of the Friends list: its text, the user id it belongs to (note) and that user's drink
 * count, by which the rows are sorted.
 */
class PeopleListItem {

	final String text;
	final String note;
	final long lastUpdated;
	int count = 0;

	PeopleListItem(PeopleListFragment fragment, String text, String note, long lastUpdated) {
		this.text = text;
		this.note = note;
		this.lastUpdated = lastUpdated;
		ProgressUserData user = fragment.progressData.findUser(note);
		if (user != null) {
			count = user.countDrinks();
		}
	}

	@Override
	public String toString() {
		return text;
	}
}
