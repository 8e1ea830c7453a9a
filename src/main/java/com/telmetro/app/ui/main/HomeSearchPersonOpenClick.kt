/*
 * Binds a person to an open callback; invoking it passes the person's id.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.BriefPersonDto

private class HomeSearchPersonOpenClick(
	private val onOpenPerson: (Long) -> Unit,
	private val person: BriefPersonDto,
) : () -> Unit {
	override fun invoke() {
		onOpenPerson(person.id)
	}
}
