/*
 * Binds a person to an add-friend callback; invoking it passes the person's id.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.BriefPersonDto

private class HomeSearchPersonAddFriendClick(
	private val onAddFriend: (Long) -> Unit,
	private val person: BriefPersonDto,
) : () -> Unit {
	override fun invoke() {
		onAddFriend(person.id)
	}
}
