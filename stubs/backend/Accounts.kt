// Part of the backend stand-in (stubs/backend), the small replacement for the app's server, which
// can't be had. This file holds accounts: register, password login (with an emailed code on a device
// the account hasn't used), Google login by the id token's claims, fast login by device key, password
// and email codes, account settings, presence, location, the profile and its photos, and the app-level
// answers (auth options, app update, app-exit reports).
package com.telmetro.backend

import com.telmetro.app.data.api.AppExitReport
import com.telmetro.app.data.api.AuthResponse
import com.telmetro.app.data.api.ChangePasswordRequest
import com.telmetro.app.data.api.ChangedResponse
import com.telmetro.app.data.api.DeleteAccountRequest
import com.telmetro.app.data.api.DeletedResponse
import com.telmetro.app.data.api.EmailOtpRequest
import com.telmetro.app.data.api.FastLoginRequest
import com.telmetro.app.data.api.ForgotPasswordRequest
import com.telmetro.app.data.api.GoogleLoginRequest
import com.telmetro.app.data.api.LocationRequest
import com.telmetro.app.data.api.LoginRequest
import com.telmetro.app.data.api.LoginResponse
import com.telmetro.app.data.api.LoginVerifyOtpRequest
import com.telmetro.app.data.api.MeResponse
import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.PhotoDto
import com.telmetro.app.data.api.PresenceRequest
import com.telmetro.app.data.api.PresenceResponse
import com.telmetro.app.data.api.ProfileDto
import com.telmetro.app.data.api.ProfileResponse
import com.telmetro.app.data.api.RegisterRequest
import com.telmetro.app.data.api.ReorderPhotosRequest
import com.telmetro.app.data.api.ResetPasswordRequest
import com.telmetro.app.data.api.SavedResponse
import com.telmetro.app.data.api.SetPasswordRequest
import com.telmetro.app.data.api.UpdateProfileRequest
import com.telmetro.app.data.api.UserDto
import com.telmetro.app.data.api.VerificationDto
import com.telmetro.app.data.api.VerifyEmailRequest
import com.telmetro.app.data.api.WalletDto
import java.time.Instant
import java.time.LocalDate
import java.time.Period
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

internal class User(val id: Long, val accountNumber: String, var name: String, val createdAt: Instant) {
    val uuid = UUID.randomUUID().toString()
    var email: String? = null
    var mobile: String? = null
    var password: String? = null
    var dateOfBirth: String? = null
    var gender: String? = null
    var country: String? = null
    var language: String? = null
    var city: String? = null
    var bio: String? = null
    var lookingFor: String? = null
    var relationshipPreference: String? = null
    var heightCm: Int? = null
    var profession: String? = null
    var education: String? = null
    var languages = listOf<String>()
    var interestIds = listOf<Long>()
    val photos = mutableListOf<PhotoDto>()
    var verification = VerificationDto()
    var authProvider = "password"
    var googleSub: String? = null
    var fastKey: String? = null
    val devices = mutableSetOf<String>()
    var isHost = false
    var agentId: Long? = null
    var audioRate = 0L
    var videoRate = 0L
    var coins = 0L
    var plan: String? = null
    var planUntil: Instant? = null
    var boostUntil: Instant? = null
    var presence = "offline"
    var lastSeen: Instant = Instant.EPOCH
    var location: Pair<Double, Double>? = null
    val kyc = Kyc()
    val following = mutableSetOf<Long>()
    val blocked = mutableSetOf<Long>()
    var deleted = false

    val photoUrl get() = photos.firstOrNull { it.isPrimary }?.url
    fun age(today: LocalDate) = dateOfBirth?.let { runCatching { Period.between(LocalDate.parse(it), today).years }.getOrNull() }
}

internal fun Backend.isOnline(u: User) = u.presence == "online" && u.lastSeen.isAfter(now().minusSeconds(120))

/** The account a login names: its email, mobile number or account number. */
internal fun Backend.findLogin(login: String?): User? = login?.trim()?.takeIf { it.isNotEmpty() }?.let { l ->
    users.values.firstOrNull { !it.deleted && (it.email.equals(l, true) || it.mobile == l || it.accountNumber == l) }
}

/** A new account from the fields every sign-up way asks for, checked as the app's forms check them. */
internal fun Backend.createUser(name: String?, dateOfBirth: String?, gender: String?, country: String?, language: String?): User {
    if (name.isNullOrBlank() || name.trim().length < 2) invalid("name", "Enter your name.")
    val age = runCatching { Period.between(LocalDate.parse(dateOfBirth), LocalDate.now()).years }.getOrNull()
        ?: invalid("date_of_birth", "Select your date of birth.")
    if (age < 18) invalid("date_of_birth", "You must be at least 18 years old to join.")
    if (gender.isNullOrBlank()) invalid("gender", "Choose your gender.")
    if (country.isNullOrBlank()) invalid("country", "Enter your country.")
    val id = newId()
    return User(id, (10_000_000 + users.size + 1).toString(), name.trim(), now()).also {
        it.dateOfBirth = dateOfBirth
        it.gender = gender
        it.country = country.trim()
        it.language = language
        users[id] = it
    }
}

internal fun Backend.claimEmail(u: User?, email: String?): String? = email?.trim()?.ifBlank { null }?.also { e ->
    if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(e)) invalid("email", "Enter a valid email address.")
    if (users.values.any { it !== u && !it.deleted && it.email.equals(e, true) }) invalid("email", "The email has already been taken.")
}

internal fun checkPassword(password: String, confirmation: String?) {
    if (password.length < 8) invalid("password", "Your password needs at least 8 characters.")
    if (confirmation != null && confirmation != password) invalid("password", "The two passwords do not match.")
}

internal fun Backend.userDto(u: User) = UserDto(
    id = u.id, uuid = u.uuid, accountNumber = u.accountNumber, name = u.name, email = u.email, isHost = u.isHost,
    verificationStatus = u.verification.status, plan = activePlan(u)?.code ?: "free", presence = u.presence,
    profileCompletion = completion(u), photoUrl = u.photoUrl, wallet = WalletDto(money(u.coins), money(earnings(u.id).first)),
    authProvider = u.authProvider,
)

private fun completion(u: User) = listOf(
    u.name, u.dateOfBirth, u.gender, u.country, u.city, u.bio, u.lookingFor, u.relationshipPreference, u.heightCm,
    u.profession, u.education, u.languages.ifEmpty { null }, u.interestIds.ifEmpty { null }, u.photos.ifEmpty { null },
).count { it != null } * 100 / 14

internal fun Backend.profileDto(u: User) = ProfileDto(
    id = u.id, accountNumber = u.accountNumber, name = u.name, age = u.age(LocalDate.now()), gender = u.gender, country = u.country,
    city = u.city, bio = u.bio, lookingFor = u.lookingFor, relationshipPreference = u.relationshipPreference, heightCm = u.heightCm,
    profession = u.profession, education = u.education, languages = u.languages,
    interests = seed.profileOptions.interests.filter { it.id in u.interestIds }, photos = u.photos, completion = completion(u),
    isHost = u.isHost, verification = u.verification,
)

private fun Backend.signedIn(u: User, deviceId: String): AuthResponse {
    u.devices += deviceId
    return AuthResponse(issueToken(u.id), userDto(u))
}

/** The claims of a Google id token (a JWT); its signature can't be checked here. */
internal fun claims(idToken: String) = runCatching {
    // Only the middle, payload segment is decoded, and just its top-level primitive claims are
    // kept; nothing here checks the token's audience, issuer or expiry, which a full verification
    // of a Google id token checks along with the signature.
    Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(idToken.split('.')[1]))).jsonObject
        .mapNotNull { (key, value) -> (value as? JsonPrimitive)?.let { key to it.content } }.toMap()
}.getOrNull()?.takeIf { it["sub"] != null } ?: invalid("id_token", "The Google sign-in could not be read.")

private fun profileRequired(): Nothing = throw Fail(422, "Tell us a little about yourself to finish signing up.", "profile_required")

internal fun Backend.accountRoutes() {
    post("auth/register") {
        val r = body<RegisterRequest>()
        if (!seed.auth.registrationEnabled) forbidden("Sign-up is closed.")
        if (r.mobile.isNullOrBlank() && r.email.isNullOrBlank()) invalid("mobile", "Enter a mobile number or an email address.")
        val email = claimEmail(null, r.email)
        val mobile = r.mobile?.trim()?.ifBlank { null }
        if (mobile != null && users.values.any { !it.deleted && it.mobile == mobile }) invalid("mobile", "The mobile number has already been taken.")
        checkPassword(r.password, null)
        val u = createUser(r.name, r.dateOfBirth, r.gender, r.country, r.language)
        u.email = email
        u.mobile = mobile
        u.password = hash(r.password)
        ok(signedIn(u, r.deviceId), 201)
    }
    post("auth/login") {
        val r = body<LoginRequest>()
        val u = findLogin(r.login)?.takeIf { it.password == hash(r.password) }
            ?: invalid("login", "These credentials do not match our records.")
        val email = u.email
        if (email != null && r.deviceId !in u.devices) {
            sendCode("login", email)
            ok(LoginResponse(otpRequired = true, email = email))
        } else {
            signedIn(u, r.deviceId).let { ok(LoginResponse(token = it.token, user = it.user)) }
        }
    }
    post("auth/login/verify-otp") {
        val r = body<LoginVerifyOtpRequest>()
        val u = findLogin(r.login)?.takeIf { u -> u.email?.let { checkCode("login", it, r.code) } == true }
            ?: invalid("code", "That code is not valid. Check the latest email we sent.")
        ok(signedIn(u, r.deviceId))
    }
    post("auth/google") {
        val r = body<GoogleLoginRequest>()
        val claims = claims(r.idToken)
        val email = claims["email"]
        val u = users.values.firstOrNull { !it.deleted && it.googleSub == claims["sub"] }
            ?: email?.let { e -> users.values.firstOrNull { !it.deleted && it.email.equals(e, true) } }
            ?: run {
                if (r.name == null || r.dateOfBirth == null) profileRequired()
                createUser(r.name, r.dateOfBirth, r.gender, r.country, r.language).also {
                    it.email = claimEmail(it, email)
                    it.authProvider = "google"
                }
            }
        u.googleSub = claims["sub"]
        ok(signedIn(u, r.deviceId))
    }
    post("auth/fast") {
        val r = body<FastLoginRequest>()
        if (!seed.auth.fastLogin.enabled) forbidden("Fast login is turned off.")
        if (r.key.length < 32) invalid("key", "This device's key is not valid.")
        val u = users.values.firstOrNull { !it.deleted && it.fastKey == r.key } ?: run {
            if (r.name == null || r.dateOfBirth == null) profileRequired()
            createUser(r.name, r.dateOfBirth, r.gender, r.country, r.language).also {
                it.fastKey = r.key
                it.authProvider = "fast"
            }
        }
        ok(signedIn(u, r.deviceId))
    }
    post("auth/logout") {
        user
        sessions.remove(token)
        ok(MessageResponse("Signed out."))
    }
    post("auth/password/forgot") {
        val r = body<ForgotPasswordRequest>()
        findLogin(r.email)?.email?.let { sendCode("reset", it) }
        ok(MessageResponse("If an account uses that email, we sent it a code."))
    }
    post("auth/password/reset") {
        val r = body<ResetPasswordRequest>()
        checkPassword(r.password, r.passwordConfirmation)
        val u = findLogin(r.email)?.takeIf { u -> u.email?.let { checkCode("reset", it, r.code) } == true }
            ?: invalid("code", "That code is not valid. Check the latest email we sent.")
        u.password = hash(r.password)
        ok(MessageResponse("Your password has been changed."))
    }
    get("me") { ok(MeResponse(userDto(user))) }
    post("me/location") {
        val r = body<LocationRequest>()
        user.location = r.latitude to r.longitude
        ok(SavedResponse(true))
    }
    post("presence/heartbeat") {
        val r = body<PresenceRequest>()
        if (r.status !in setOf("online", "offline", "away")) invalid("status", "Unknown presence.")
        user.presence = r.status
        user.lastSeen = now()
        ok(PresenceResponse(r.status))
    }
    post("account/email/otp") {
        val email = claimEmail(user, body<EmailOtpRequest>().email) ?: invalid("email", "Enter an email.")
        sendCode("email", email)
        ok(MessageResponse("We sent a code to $email."))
    }
    post("account/email/verify") {
        val r = body<VerifyEmailRequest>()
        val email = claimEmail(user, r.email) ?: invalid("email", "Enter an email.")
        if (!checkCode("email", email, r.code)) invalid("code", "That code is not valid. Check the latest email we sent.")
        user.email = email
        ok(MessageResponse("Your email is verified."))
    }
    post("account/password/set") {
        val r = body<SetPasswordRequest>()
        if (user.password != null) invalid("password", "Your account already has a password. Change it from Security.")
        checkPassword(r.password, r.passwordConfirmation)
        user.password = hash(r.password)
        ok(MessageResponse("Your password is set."))
    }
    post("account/password") {
        val r = body<ChangePasswordRequest>()
        if (user.password != hash(r.currentPassword)) invalid("current_password", "The current password is not correct.")
        checkPassword(r.password, r.passwordConfirmation)
        user.password = hash(r.password)
        ok(ChangedResponse())
    }
    post("account/delete") {
        val r = body<DeleteAccountRequest>()
        if (user.password != null && user.password != hash(r.password.orEmpty())) invalid("password", "The password is not correct.")
        user.deleted = true
        sessions.values.removeAll { it == user.id }
        ok(DeletedResponse(true))
    }

    get("profile") { ok(ProfileResponse(profileDto(user), seed.profileOptions)) }
    put("profile") {
        val r = body<UpdateProfileRequest>()
        val options = seed.profileOptions
        if (r.name.length < 2) invalid("name", "Enter your name.")
        val height = r.heightCm.ifBlank { null }?.let { h -> h.toIntOrNull()?.takeIf { it in 100..250 } ?: invalid("height_cm", "Enter your height in cm.") }
        if (r.lookingFor.isNotBlank() && options.lookingFor.none { it.key == r.lookingFor }) invalid("looking_for", "Choose what you are looking for.")
        if (r.relationshipPreference.isNotBlank() && options.relationshipPreferences.none { it.key == r.relationshipPreference }) {
            invalid("relationship_preference", "Choose a relationship preference.")
        }
        if (r.interestIds.size > options.maxInterests || r.interestIds.any { id -> options.interests.none { it.id == id } }) {
            invalid("interest_ids", "Choose up to ${options.maxInterests} interests from the list.")
        }
        user.apply {
            name = r.name
            country = r.country.ifBlank { country }
            city = r.city.ifBlank { null }
            bio = r.bio.ifBlank { null }
            lookingFor = r.lookingFor.ifBlank { null }
            relationshipPreference = r.relationshipPreference.ifBlank { null }
            heightCm = height
            profession = r.profession.ifBlank { null }
            education = r.education.ifBlank { null }
            languages = r.languages
            interestIds = r.interestIds.distinct()
        }
        ok(ProfileResponse(profileDto(user), options))
    }
    post("profile/photos") {
        val photo = file("photo") ?: invalid("photo", "Add a photo.")
        if (user.photos.size >= seed.profileOptions.maxPhotos) invalid("photo", "You can have at most ${seed.profileOptions.maxPhotos} photos.")
        val url = store(photo)
        user.photos += PhotoDto(newId(), "approved", isPrimary = user.photos.isEmpty(), url = url, thumbUrl = url)
        ok(ProfileResponse(profileDto(user), seed.profileOptions), 201)
    }
    delete("profile/photos/{id}") {
        val photo = user.photos.firstOrNull { it.id == id() } ?: notFound()
        user.photos.remove(photo)
        if (photo.isPrimary && user.photos.isNotEmpty()) user.photos[0] = user.photos[0].copy(isPrimary = true)
        ok(ProfileResponse(profileDto(user), seed.profileOptions))
    }
    post("profile/photos/{id}/primary") {
        val id = id()
        if (user.photos.none { it.id == id }) notFound()
        user.photos.replaceAll { it.copy(isPrimary = it.id == id) }
        ok(ProfileResponse(profileDto(user), seed.profileOptions))
    }
    post("profile/photos/reorder") {
        val ids = body<ReorderPhotosRequest>().photoIds
        if (ids.sorted() != user.photos.map { it.id }.sorted()) invalid("photo_ids", "Send every photo once.")
        val byId = user.photos.associateBy { it.id }
        user.photos.clear()
        ids.forEach { user.photos += byId.getValue(it) }
        ok(ProfileResponse(profileDto(user), seed.profileOptions))
    }
    post("profile/verification") {
        val selfie = file("selfie") ?: invalid("selfie", "Take a selfie.")
        store(selfie)
        user.verification = VerificationDto("pending", "We are checking your selfie.")
        ok(ProfileResponse(profileDto(user), seed.profileOptions))
    }

    get("auth/options") { ok(seed.auth) }
    get("app/update") { ok(appUpdates[query["app"]] ?: notFound()) }
    post("diagnostics/app-exit") {
        appExits += body<AppExitReport>()
        ok(MessageResponse("Received."), 201)
    }
}
