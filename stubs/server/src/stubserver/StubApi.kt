/*
 * Stand-in backend (stub server), not part of the app: the /api/1.00/ service of
 * protocols.TclProtocolService (sign-up and sign-in, bindings, catalogue, search, rent, return,
 * renting list, history, favourites, book keys, sync, reading logs, open-book). Every answer is
 * computed from StubState and the request; form "secret"s and signed requests are checked first.
 */
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.ZoneId

class StubApi(private val state: StubState, private val security: StubSecurity) {
    private val crypto get() = state.crypto

    private class Fail(val status: Int, val payload: Any? = null) : Exception("status $status")

    private fun envelope(payload: Any?) = mapOf("success" to true, "payload" to payload, "error" to null)

    private val protectedPaths = setOf("prepare-rent", "rent", "renting-list", "book-key", "open-book", "return-book", "scan-instant-rental")
    /** Answers whose payload is a non-null list: a failure still carries []. */
    private val listPayloads = setOf("get-binding", "get-binding-with-point-info", "chateaux-all")

    fun handle(call: Call, seg: List<String>): Reply = synchronized(state) {
        val at = seg.indexOf("android")
        if (at < 1) return Reply.notFound()
        val name = seg.subList(0, at).joinToString("/")
        if (name in protectedPaths) security.checkSigned(call)?.let { return it }
        try {
            Reply.ok(envelope(route(call, name, seg.drop(at + 1))))
        } catch (f: Fail) {
            Reply.ok(mapOf("success" to false, "payload" to (f.payload ?: if (name in listPayloads) emptyList<Any>() else null),
                "error" to mapOf("status" to f.status, "banExpirationTimestamp" to null)))
        } catch (e: Exception) {
            if (e !is BadRequest && e !is IndexOutOfBoundsException && e !is NumberFormatException) throw e
            Reply.json(400, mapOf("success" to false, "payload" to null, "error" to mapOf("status" to 999, "banExpirationTimestamp" to null)))
        }
    }

    private fun route(c: Call, name: String, a: List<String>): Any? = when (name) {
        "sign-up" -> signUp(c)
        "activate" -> activate(c)
        "sign-in/library" -> signInLibrary(c)
        "sign-in/local" -> signInLocal(c)
        "sign-in/google", "sign-in/facebook", "sign-in/apple" -> signInProvider(c, name.removePrefix("sign-in/"))
        "import-official" -> importOfficial(c)
        "get-binding" -> bindings(c, false)
        "get-binding-with-point-info" -> bindings(c, true)
        "add-binding" -> addBinding(c, c.need("siteId"))
        "add-binding-domain" -> addBinding(c, null)
        "renting-list" -> rentingList(c)
        "scan-instant-rental" -> instantRental(c)
        "prepare-rent" -> rent(c, prepareOnly = true)
        "rent" -> rent(c, prepareOnly = false)
        "return-book" -> returnBook(c)
        "rental-history" -> history(c, a[0].toInt(), a[1].toInt())
        "add-collection" -> toggleCollection(c, true)
        "remove-collection" -> toggleCollection(c, false)
        "collection" -> collection(c, a[0].toInt(), a[1].toInt())
        "book-key" -> bookKey(c)
        "book" -> bookDetail(c, a[0], a[1])
        "open-book" -> openBook(c)
        "sync" -> sync(c)
        "reading-logs" -> readingLogs(c)
        "search" -> search(c, a[0], a[1], a[2].toInt(), a[3].toInt())
        "exhibition-themes" -> mapOf("themes" to state.data.themes.map {
            mapOf("id" to it.id, "title" to it.title, "imageUrl" to "${c.host}images/themes/${it.id}.png", "intro" to it.intro)
        })
        "theme-books" -> themeBooks(c, a[0].toInt())
        "popular" -> popular(c, a[0], a[1], a[2])
        "new-arrival" -> newArrival(c, a[0], a[1])
        "choice-books" -> choiceBooks(c, a[0].toInt(), a[1].toInt(), a[2].toInt())
        "creators" -> mapOf("creators" to state.data.creators.map { creator(c, it) })
        "creator-books" -> creatorBooks(c, a[0], a[1])
        "banners" -> mapOf("banners" to state.data.banners.filter { it.siteId == null || it.siteId == a[0] }.map {
            mapOf("id" to it.id, "siteId" to it.siteId, "title" to it.title, "imageUrl" to "${c.host}images/banners/${it.id}.png", "url" to it.url)
        })
        "categories" -> categories(a[0])
        "category-books" -> categoryBooks(c, a[0], a[1], a[2].toInt(), a[3].toInt())
        "chateaux-all" -> state.data.chateaux.filter { it.release > 0 }.sortedBy { it.order }.map {
            mapOf("id" to it.id, "release" to it.release, "order" to it.order, "name" to it.name, "region" to it.region, "profile" to it.profile)
        }
        "series-books" -> seriesBooks(c, a[0], a[1], a[2].toInt(), a[3].toInt())
        "publisher-books" -> publisherBooks(c, a[0], a[1].toInt(), a[2].toInt(), a[3].toInt())
        "news" -> if (a.size >= 2) newsBody(a[0], a[1].toInt()) else news(a[0])
        else -> throw BadRequest(name)
    }

    // --- checks ---

    /**
     * Checks the form "secret": the template "/*TS*//*SALT*//*MODEL*/" + x + "/*ACCOUNT_ID*/" + y +
     * "/*DEVICE_ID*/" + z refilled from the request's ts, model, account and deviceId. Returns the
     * account, which must exist unless guests are allowed.
     */
    private fun signed(c: Call, z: String, x: String = "", y: String = "", guest: Boolean = false): String {
        val account = c.field("account") ?: ""
        val ts = c.need("ts")
        val template = "/*TS*//*SALT*//*MODEL*/$x/*ACCOUNT_ID*/$y/*DEVICE_ID*/$z"
        checkToken(crypto.fill(template, ts, c.field("model") ?: "", account, c.field("deviceId") ?: ""), c.field("secret"))
        val tsSec = ts.toLongOrNull()?.let { if (it > 100_000_000_000L) it / 1000 else it } ?: throw Fail(440)
        if (Math.abs(state.now() - tsSec) > state.data.clockToleranceSeconds) throw Fail(440)
        if (account.isEmpty() && guest) return account
        if (account !in state.users) throw Fail(400)
        return account
    }

    private fun checkToken(filled: String, sent: String?) {
        if (sent == null || !crypto.secretOf(filled).equals(sent, ignoreCase = true)) throw Fail(440)
    }

    private fun siteAccount(siteId: String, siteAccountId: String, password: String): SiteAccountData {
        val site = state.site(siteId) ?: throw Fail(100)
        val acc = site.accounts.firstOrNull { it.siteAccountId == siteAccountId } ?: throw Fail(400)
        if (acc.password != password) throw Fail(410)
        return acc
    }

    private fun captchaGate(c: Call, id: String) {
        val cap = state.data.captcha
        val needed = cap.enabled && (cap.required || (state.signInFailures[id] ?: 0) >= cap.failuresBeforeCaptcha)
        if (!needed) return
        if (c.field("captcha").isNullOrEmpty()) throw Fail(100020)
        if (!security.captchaValid(c.field("captchaId"), c.field("captcha"))) throw Fail(100021)
    }

    private fun <T> counting(id: String, block: () -> T): T = try {
        block().also { state.signInFailures.remove(id) }
    } catch (f: Fail) {
        if (f.status == 410 || f.status == 400) state.signInFailures[id] = (state.signInFailures[id] ?: 0) + 1
        throw f
    }

    private fun bindingOf(account: String, siteId: String, siteAccountId: String? = null): Binding {
        val b = state.binding(account, siteId) ?: throw Fail(430)
        if (siteAccountId != null && b.siteAccountId != siteAccountId) throw Fail(493)
        return b
    }

    private fun bind(account: String, siteId: String, siteAccountId: String): Binding {
        val other = state.bindings.firstOrNull { it.siteId == siteId && it.siteAccountId == siteAccountId && it.accountId != account }
        if (other != null) throw Fail(493)
        val now = state.now()
        val b = state.binding(account, siteId)?.takeIf { it.siteAccountId == siteAccountId }
            ?: Binding(account, siteId, siteAccountId, "", 0, 0).also {
                state.bindings.removeIf { o -> o.accountId == account && o.siteId == siteId }
                state.bindings.add(it)
            }
        b.token = "tk-" + state.randomHex(16)
        b.revoked = false
        b.issuedAt = now
        b.expiration = now + state.data.sessionTtlSeconds
        return b
    }

    private fun credential(b: Binding) = mapOf("siteId" to b.siteId, "siteAccountId" to b.siteAccountId,
        "token" to b.token, "expiration" to b.expiration.toInt(), "issuedAt" to b.issuedAt)

    private fun authorization(u: User) = mapOf("id" to u.id, "name" to u.name, "email" to u.email, "picture" to u.picture)

    // --- authorization ---

    private fun signUp(c: Call): Any? {
        val email = c.need("email").trim().lowercase()
        val password = c.need("password")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Fail(480)
        if (state.users.values.any { it.email == email }) throw Fail(401)
        if (password.length < 6) throw Fail(410)
        val code = (100000 + state.random.nextInt(900000)).toString()
        state.users[email] = User(email, email, password, email.substringBefore('@'), null, false, code)
        state.outbox.add(mapOf("to" to email, "subject" to "activation", "id" to email, "code" to code))
        // The account stands, not yet activated: the app's sign-up answer is Unactivated (420), which opens its activation step.
        throw Fail(420)
    }

    private fun activate(c: Call): Any? {
        val u = state.users[c.need("id")] ?: state.users.values.firstOrNull { it.email == c.need("id") } ?: throw Fail(400)
        if (!u.activated) {
            if (u.activationCode == null || u.activationCode != c.need("code")) throw Fail(460)
            u.activated = true
            u.activationCode = null
        }
        return authorization(u)
    }

    private fun signInLocal(c: Call): Any? {
        val id = c.need("id").trim()
        captchaGate(c, id)
        return counting(id) {
            val u = state.users[id] ?: state.users.values.firstOrNull { it.email == id.lowercase() } ?: throw Fail(400)
            if (u.password == null || u.password != c.need("password")) throw Fail(410)
            if (!u.activated) throw Fail(420)
            authorization(u)
        }
    }

    private fun signInLibrary(c: Call): Any? {
        val siteId = c.need("siteId")
        val siteAccountId = c.need("siteAccountId").trim()
        val key = "$siteId/$siteAccountId"
        captchaGate(c, key)
        return counting(key) {
            val acc = siteAccount(siteId, siteAccountId, c.need("sitePassword"))
            val existing = state.bindings.firstOrNull { it.siteId == siteId && it.siteAccountId == siteAccountId }
            val accountId = existing?.accountId ?: ("acc-" + crypto.sha1Hex("$siteId:$siteAccountId").take(12) + "@#@" + siteId).also { id ->
                state.users.getOrPut(id) { User(id, null, null, acc.name ?: siteAccountId, null, true) }
            }
            val b = bind(accountId, siteId, siteAccountId)
            mapOf("accountId" to accountId) + credential(b)
        }
    }

    private fun signInProvider(c: Call, provider: String): Any? {
        val claims = crypto.verifyIdToken(c.need("token")) ?: throw Fail(460)
        if (claims["iss"] != provider) throw Fail(460)
        if (provider == "apple" && claims["nonce"] != null && claims["nonce"] != crypto.sha256Hex(c.field("verifier") ?: "")) throw Fail(460)
        val sub = claims["sub"]?.toString() ?: throw Fail(460)
        val id = "$provider-$sub"
        val email = claims["email"]?.toString()
        val u = state.users.getOrPut(id) { User(id, email, null, null, claims["picture"]?.toString(), true) }
        u.name = claims["name"]?.toString() ?: c.field("name")?.takeIf { it.isNotEmpty() } ?: u.name ?: email
        return authorization(u)
    }

    private fun importOfficial(c: Call): Any? {
        val offId = c.need("officialAccountId")
        val hashed = c.need("officialPassword")
        val account = signed(c, offId + hashed)
        val off = state.data.officialAccounts.firstOrNull { it.id == offId } ?: throw Fail(400)
        if (!crypto.sha1Hex(off.password).equals(hashed, ignoreCase = true) && off.password != hashed) throw Fail(410)
        val first = off.sites.map { bind(account, it.siteId, it.siteAccountId) }.firstOrNull() ?: throw Fail(100)
        return credential(first)
    }

    // --- bindings ---

    private fun pointInfo(site: SiteData, b: Binding): Map<String, Any?> {
        val monthStart = LocalDate.now(ZoneId.of("Asia/Taipei")).withDayOfMonth(1).atStartOfDay(ZoneId.of("Asia/Taipei")).toEpochSecond()
        val spent = state.rentals.count { it.siteId == site.id && it.siteAccountId == b.siteAccountId && it.transType == "P" && it.effectiveTimestamp >= monthStart } * site.pointSpend
        return mapOf("amount" to site.pointAmount, "period" to site.pointPeriod, "availableAmount" to maxOf(site.pointAmount - spent, 0))
    }

    private fun bindings(c: Call, withPoints: Boolean): Any? {
        val account = signed(c, "")
        return state.bindings.filter { it.accountId == account }.mapNotNull { b ->
            val site = state.site(b.siteId) ?: return@mapNotNull null
            mapOf("accountId" to account, "siteId" to b.siteId, "siteName" to site.name, "siteAccountId" to b.siteAccountId,
                "domain" to site.domain, "pointInfo" to if (withPoints && site.transactionType == "P") pointInfo(site, b) else null)
        }
    }

    private fun addBinding(c: Call, siteIdField: String?): Any? {
        val siteAccountId = c.need("siteAccountId").trim()
        val password = c.need("sitePassword")
        val mode = c.field("mode") ?: ""
        val siteId = siteIdField ?: (state.data.chateaux.firstOrNull { it.domain == c.need("domain").trim().lowercase() }?.id ?: throw Fail(470))
        val account = signed(c, siteAccountId + (siteIdField ?: c.need("domain")) + password + mode)
        val key = "$siteId/$siteAccountId"
        captchaGate(c, key)
        return counting(key) {
            siteAccount(siteId, siteAccountId, password)
            if (state.binding(account, siteId)?.revoked == true) throw Fail(494)
            credential(bind(account, siteId, siteAccountId))
        }
    }

    // --- rentals ---

    private fun cover(c: Call, bookId: String) = mapOf(
        "small" to "${c.host}images/covers/$bookId/small.png",
        "medium" to "${c.host}images/covers/$bookId/medium.png",
        "large" to "${c.host}images/covers/$bookId/large.png")

    private fun rentalItem(c: Call, r: Rental): Map<String, Any?> {
        val b = state.book(r.bookId)
        return mapOf("seqNo" to r.seqNo, "siteId" to r.siteId, "bookId" to r.bookId, "title" to (b?.title ?: r.bookId),
            "articleAuthor" to b?.articleAuthor, "pictureAuthor" to b?.pictureAuthor, "translator" to b?.translator,
            "coverImageUrl" to cover(c, r.bookId), "effectiveTimestamp" to r.effectiveTimestamp,
            "expiryTimestamp" to r.expiryTimestamp, "creationTimestamp" to r.effectiveTimestamp,
            "isOpenedBook" to r.isOpenedBook, "transType" to r.transType, "returnTimestamp" to r.returnedAt,
            "hasAudio" to (b?.audioCodes?.isNotEmpty() ?: false), "format" to b?.format)
    }

    private fun rentingList(c: Call): Any? {
        val account = signed(c, "")
        return state.activeRentals(account).sortedByDescending { it.effectiveTimestamp }.map { rentalItem(c, it) }
    }

    private fun rent(c: Call, prepareOnly: Boolean): Any? {
        val token = c.need("token")
        val siteId = c.need("siteId")
        val siteAccountId = c.need("siteAccountId")
        val bookId = c.need("bookId")
        val account = signed(c, siteAccountId + siteId + bookId, y = token)
        val b = bindingOf(account, siteId, siteAccountId)
        if (b.token != token || b.expiration < state.now()) throw Fail(460)
        val site = state.site(siteId) ?: throw Fail(100)
        val book = state.book(bookId)?.takeIf { siteId in it.sites } ?: throw Fail(100)
        val mine = state.activeRentals(account).filter { it.siteId == siteId }
        if (mine.any { it.bookId == bookId }) throw Fail(530)
        if (mine.size >= site.maxRenting) throw Fail(500)
        val dayStart = LocalDate.now(ZoneId.of("Asia/Taipei")).atStartOfDay(ZoneId.of("Asia/Taipei")).toEpochSecond()
        if (state.rentals.count { it.accountId == account && it.siteId == siteId && it.effectiveTimestamp >= dayStart } >= site.maxDaily) throw Fail(510)
        val stock = state.stock(siteId, book)
        if (site.transactionType == "C" && stock <= 0) throw Fail(570)
        val points = if (site.transactionType == "P") (pointInfo(site, b)["availableAmount"] as Int) else null
        if (points != null && points < site.pointSpend) throw Fail(540)
        if (prepareOnly) {
            return when (site.transactionType) {
                "P" -> mapOf("transactionType" to "P", "total" to site.pointAmount, "available" to points,
                    "availableTimes" to points!! / maxOf(site.pointSpend, 1), "spend" to site.pointSpend, "after" to points - site.pointSpend,
                    "prompt" to "借閱將使用 ${site.pointSpend} 點，剩餘 ${points - site.pointSpend} 點。")
                else -> mapOf("transactionType" to site.transactionType, "total" to (book.sites[siteId] ?: 0), "available" to stock,
                    "availableTimes" to site.maxRenting - mine.size, "spend" to null, "after" to null,
                    "prompt" to "借期 ${site.rentalDays} 天，目前可借 $stock 本。")
            }
        }
        val now = state.now()
        val r = Rental(state.nextSeq(), account, siteId, siteAccountId, bookId, site.transactionType, now, now + site.rentalDays * 86400L)
        state.rentals.add(r)
        val left = site.maxRenting - mine.size - 1
        return mapOf("transactionType" to r.transType, "effectiveTimestamp" to r.effectiveTimestamp, "expiryTimestamp" to r.expiryTimestamp,
            "prompt" to "借閱成功，請於到期前閱讀。", "warning" to if (left == 0) "已達借閱上限" else null)
    }

    private fun activeRental(account: String, siteId: String, bookId: String) =
        state.activeRentals(account).firstOrNull { it.siteId == siteId && it.bookId == bookId } ?: throw Fail(100)

    private fun returnBook(c: Call): Any? {
        val siteId = c.need("siteId"); val siteAccountId = c.need("siteAccountId"); val bookId = c.need("bookId")
        val account = signed(c, siteAccountId + siteId + bookId)
        bindingOf(account, siteId, siteAccountId)
        val r = activeRental(account, siteId, bookId)
        val early = state.site(siteId)?.profile?.getAsJsonObject("settings")?.getAsJsonObject("returnEarly")
        if (early?.get("enable")?.asBoolean != true) throw Fail(560)
        if (r.transType == "P" && early.get("allowPointType")?.asBoolean != true) throw Fail(560)
        r.returnedAt = state.now()
        return null
    }

    private fun history(c: Call, amount: Int, page: Int): Any? {
        val account = signed(c, page.toString(), x = amount.toString())
        val all = state.rentals.filter { it.accountId == account }.sortedByDescending { it.effectiveTimestamp }
        return paged(all.map { rentalItem(c, it) }, amount, page)
    }

    private fun paged(items: List<Any?>, amount: Int, page: Int, key: String = "books"): Map<String, Any?> {
        val size = maxOf(amount, 1)
        val slice = items.drop((maxOf(page, 1) - 1) * size).take(size)
        return mapOf(key to slice, "total" to items.size, "records" to slice.size,
            "pages" to (items.size + size - 1) / size, "page" to page)
    }

    private fun instantRental(c: Call): Any? {
        val siteId = c.need("siteId"); val host = c.need("host"); val bookId = c.need("bookId"); val ticket = c.need("ticket")
        val account = signed(c, host + siteId + bookId)
        val site = state.site(siteId) ?: throw Fail(100)
        val t = state.data.instantTickets.firstOrNull { it.siteId == siteId && it.bookId == bookId && it.ticket == ticket && it.host == host }
        if (t == null || ticket in state.usedTickets) throw Fail(601)
        val b = state.binding(account, siteId) ?: bind(account, siteId, "instant-" + account.takeLast(6))
        val now = state.now()
        state.rentals.add(Rental(state.nextSeq(), account, siteId, b.siteAccountId, bookId, "F", now, now + site.rentalDays * 86400L))
        state.usedTickets.add(ticket)
        return credential(b)
    }

    private fun openBook(c: Call): Any? {
        val siteId = c.need("siteId"); val siteAccountId = c.need("siteAccountId"); val bookId = c.need("bookId")
        val account = signed(c, siteAccountId + siteId + bookId)
        bindingOf(account, siteId, siteAccountId)
        activeRental(account, siteId, bookId).isOpenedBook = true
        state.openBookEvents.add(mapOf("accountId" to account, "siteId" to siteId, "bookId" to bookId, "at" to state.now().toString()))
        return null
    }

    private fun bookKey(c: Call): Any? {
        val siteId = c.need("siteId"); val siteAccountId = c.need("siteAccountId"); val bookId = c.need("bookId")
        val account = signed(c, siteAccountId + siteId + bookId)
        bindingOf(account, siteId, siteAccountId)
        activeRental(account, siteId, bookId)
        val key = state.files.fileKeys[bookId] ?: throw Fail(100)
        return mapOf("key" to crypto.wrapBookKey(bookId, key))
    }

    // --- favourites ---

    private fun toggleCollection(c: Call, add: Boolean): Any? {
        val siteId = c.need("siteId"); val siteAccountId = c.need("siteAccountId"); val bookId = c.need("bookId")
        val account = signed(c, siteId + bookId, x = siteAccountId)
        state.book(bookId)?.takeIf { siteId in it.sites } ?: throw Fail(100)
        val existing = state.collections.firstOrNull { it.accountId == account && it.siteId == siteId && it.bookId == bookId }
        if (add && existing == null) state.collections.add(CollectionEntry(state.nextSeq(), account, siteId, bookId, state.now()))
        if (!add) state.collections.remove(existing ?: throw Fail(100))
        return null
    }

    private fun collection(c: Call, amount: Int, page: Int): Any? {
        val account = signed(c, page.toString(), x = amount.toString())
        val items = state.collections.filter { it.accountId == account }.sortedByDescending { it.creationTimestamp }.map { e ->
            val b = state.book(e.bookId)
            mapOf("seqNo" to e.seqNo, "siteId" to e.siteId, "bookId" to e.bookId, "title" to (b?.title ?: e.bookId),
                "articleAuthor" to b?.articleAuthor, "pictureAuthor" to b?.pictureAuthor, "translator" to b?.translator,
                "coverImageUrl" to cover(c, e.bookId), "creationTimestamp" to e.creationTimestamp)
        }
        return paged(items, amount, page)
    }

    // --- book detail ---

    private fun categoryRef(id: String): Map<String, String>? {
        for (top in state.data.categories) {
            if (top.id == id) return mapOf("id" to id, "parent" to top.name, "child" to "", "type" to top.type)
            top.children.firstOrNull { it.id == id }?.let { return mapOf("id" to id, "parent" to top.name, "child" to it.name, "type" to top.type) }
        }
        return null
    }

    private fun bookDetail(c: Call, siteId: String, bookId: String): Any? {
        val account = signed(c, siteId + bookId, guest = true)
        val book = state.book(bookId)?.takeIf { siteId in it.sites } ?: throw Fail(100)
        val mine = if (account.isEmpty()) null else state.activeRentals(account).firstOrNull { it.siteId == siteId && it.bookId == bookId }
        val stock = state.stock(siteId, book)
        return mapOf("bookId" to book.bookId, "bookTitle" to book.title, "articleAuthor" to book.articleAuthor,
            "pictureAuthor" to book.pictureAuthor, "translator" to book.translator, "publishDate" to book.publishDate,
            "isbn" to book.isbn, "eisbn" to book.eisbn, "pageLayout" to book.pageLayout, "coverImageUrl" to cover(c, bookId),
            "intro" to book.intro, "toc" to book.toc, "hasAudio" to book.audioCodes.isNotEmpty(), "issn" to book.issn,
            "languages" to book.languages, "publisherId" to book.publisherId,
            "publisher" to state.data.publishers.firstOrNull { it.id == book.publisherId }?.name,
            "rentable" to (mine == null && stock > 0), "collected" to state.collections.any { it.accountId == account && it.siteId == siteId && it.bookId == bookId },
            "rentalExpirationTimestamp" to (mine?.expiryTimestamp ?: 0L),
            "copyInfo" to mapOf("message" to "館藏 ${book.sites[siteId]} 本，可借 $stock 本"),
            "tags" to book.tags.map { mapOf("label" to it.label, "tagStyle" to mapOf("foregroundColor" to it.foregroundColor, "backgroundColor" to it.backgroundColor)) },
            "series" to book.series, "categories" to book.categories.mapNotNull { categoryRef(it) })
    }

    // --- sync and logs ---

    private fun sync(c: Call): Any? {
        val account = c.need("accountId")
        if (account !in state.users) throw Fail(400)
        val logs = JsonParser.parseString(c.field("logs") ?: "[]").asJsonArray
        for (e in logs) {
            val o = e.asJsonObject
            val bookId = o.str("bookId") ?: continue
            val type = o.get("type")?.asInt ?: continue
            val key = o.str("key") ?: ""
            val ts = o.get("timestamp")?.asLong ?: 0
            val payload = o.str("payload")
            val data = bookId + "android" + (o.str("accountId") ?: "") + "/*SALT*/" + key + ts + type + (payload ?: "")
            if (o.str("accountId") != account || crypto.secretOf(crypto.fill(data, "", "", "", "")) != o.str("token")) continue
            val act = state.activityOf(account, bookId)
            when (type) {
                3 -> act.bookmarks[key] = ts to payload
                4 -> if (ts >= act.footprintTimestamp) {
                    act.footprint = key; act.footprintTimestamp = ts
                    act.percentage = payload?.let { runCatching { JsonParser.parseString(it).asJsonObject.get("progress").asDouble }.getOrNull() } ?: act.percentage
                }
                5 -> { act.bookmarks.remove(key); act.marks.remove(key) }
                1, 2 -> act.marks[key] = Triple(type, ts, payload)
            }
        }
        val activity = state.activity[account].orEmpty().map { (bookId, a) ->
            mapOf("accountId" to account, "bookId" to bookId, "footprint" to a.footprint,
                "lastFootprintUpdateTimestamp" to a.footprintTimestamp, "percentage" to a.percentage,
                "bookmarks" to a.bookmarks.map { (k, v) -> mapOf("key" to k, "timestamp" to v.first, "payload" to v.second) })
        }
        return mapOf("activity" to activity)
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.let { Call.text(it) }

    private fun readingLogs(c: Call): Any? {
        val logs = JsonParser.parseString(c.field("logs") ?: "[]").asJsonArray
        val reply = JsonArray()
        for (e in logs) {
            val o = e.asJsonObject
            val sn = o.get("userDrmSN")?.asLong ?: continue
            val start = o.get("startTimestamp")?.asLong ?: continue
            val data = "${o.str("endTimestamp")}android$sn${o.str("countSeconds")}/*SALT*/$start"
            val ok = crypto.secretOf(crypto.fill(data, "", "", "", "")) == o.str("token") && state.rentals.any { it.seqNo == sn }
            if (ok) state.readingLogs.add(o)
            reply.add(JsonObject().apply { addProperty("userDrmSN", sn); addProperty("startTimestamp", start); addProperty("success", ok) })
        }
        return mapOf("reply" to reply)
    }

    // --- catalogue ---

    private fun brief(c: Call, b: BookData) = mapOf("bookId" to b.bookId, "title" to b.title, "coverImageUrl" to cover(c, b.bookId))

    private fun full(c: Call, b: BookData) = mapOf("bookId" to b.bookId, "bookTitle" to b.title, "articleAuthor" to b.articleAuthor,
        "pictureAuthor" to b.pictureAuthor, "translator" to b.translator, "publishDate" to b.publishDate, "isbn" to b.isbn,
        "pageLayout" to b.pageLayout, "coverImageUrl" to cover(c, b.bookId), "intro" to b.intro, "toc" to b.toc,
        "hasAudio" to b.audioCodes.isNotEmpty())

    private fun themeBooks(c: Call, id: Int): Any? {
        val t = state.data.themes.firstOrNull { it.id == id } ?: throw Fail(100)
        return mapOf("conspicuousBook" to t.conspicuous?.let { state.book(it) }?.let { full(c, it) },
            "books" to t.books.mapNotNull { state.book(it) }.map { brief(c, it) })
    }

    private fun choiceBooks(c: Call, id: Int, amount: Int, page: Int): Any? {
        val ch = state.data.choices.firstOrNull { it.id == id } ?: throw Fail(100)
        return mapOf("name" to ch.name) + paged(ch.books.mapNotNull { state.book(it) }.map { brief(c, it) }, amount, page)
    }

    private fun popular(c: Call, siteId: String, type: String, periodicity: String): Any? {
        state.site(siteId) ?: throw Fail(100)
        val days = when (periodicity) { "daily" -> 1L; "monthly" -> 30L; else -> 7L }
        val since = state.now() - days * 86400
        val ranked = state.booksOf(siteId).filter { it.type == type }.map { b ->
            b to (b.baseRentCount + state.rentals.count { it.bookId == b.bookId && it.siteId == siteId && it.effectiveTimestamp >= since })
        }.sortedByDescending { it.second }.take(20)
        return mapOf("siteId" to siteId, "isCurrent" to true, "periodicity" to periodicity,
            "books" to ranked.mapIndexed { i, (b, n) -> mapOf("ranking" to (i + 1).toString(), "bookId" to b.bookId, "title" to b.title, "coverImageUrl" to cover(c, b.bookId), "count" to n) })
    }

    private fun newArrival(c: Call, siteId: String, type: String): Any? {
        state.site(siteId) ?: throw Fail(100)
        val books = state.booksOf(siteId).filter { it.type == type }.sortedByDescending { it.arrival }
        return mapOf("siteId" to siteId, "books" to books.map { brief(c, it) }, "bookCount" to books.size)
    }

    private fun creator(c: Call, cr: CreatorData) = mapOf("id" to cr.id, "authorName" to cr.authorName, "mainTitle" to cr.mainTitle,
        "subTitle" to cr.subTitle, "abstract" to cr.abstract, "keyword" to cr.keyword, "imageUrl" to "${c.host}images/creators/${cr.id}.png")

    private fun creatorBooks(c: Call, siteId: String, authorId: String): Any? {
        val cr = state.data.creators.firstOrNull { it.id.toString() == authorId } ?: throw Fail(100)
        return mapOf("books" to state.booksOf(siteId).filter { it.creatorId == cr.id }.map { brief(c, it) }, "profile" to creator(c, cr))
    }

    private fun categories(siteId: String): Any? {
        state.site(siteId) ?: throw Fail(100)
        fun node(n: CategoryData): Map<String, Any?> = mapOf("id" to n.id, "name" to n.name, "nodes" to n.children.map { node(it) })
        return mapOf("siteId" to siteId,
            "book" to state.data.categories.filter { it.type == "book" }.map { node(it) },
            "magazine" to state.data.categories.filter { it.type == "magazine" }.map { node(it) })
    }

    private fun inCategory(b: BookData, categoryId: String): Boolean {
        val top = state.data.categories.firstOrNull { it.id == categoryId }
        val ids = if (top != null) listOf(top.id) + top.children.map { it.id } else listOf(categoryId)
        return b.categories.any { it in ids }
    }

    private fun categoryBooks(c: Call, siteId: String, categoryId: String, amount: Int, page: Int): Any? {
        state.site(siteId) ?: throw Fail(100)
        return mapOf("siteId" to siteId) + paged(state.booksOf(siteId).filter { inCategory(it, categoryId) }.map { brief(c, it) }, amount, page)
    }

    private fun seriesBooks(c: Call, siteId: String, series: String, amount: Int, page: Int): Any? {
        state.site(siteId) ?: throw Fail(100)
        return mapOf("siteId" to siteId, "series" to series) + paged(state.booksOf(siteId).filter { it.series == series }.map { brief(c, it) }, amount, page)
    }

    private fun publisherBooks(c: Call, siteId: String, publisherId: Int, amount: Int, page: Int): Any? {
        val p = state.data.publishers.firstOrNull { it.id == publisherId } ?: throw Fail(100)
        return mapOf("siteId" to siteId, "publisherSN" to p.id, "publisherName" to p.name) +
            paged(state.booksOf(siteId).filter { it.publisherId == publisherId }.map { brief(c, it) }, amount, page)
    }

    private fun news(siteId: String): Any? = mapOf("news" to state.data.news.filter { it.siteId == null || it.siteId == siteId }.map {
        mapOf("id" to it.id, "subject" to it.subject, "color" to it.color, "contentType" to it.contentType,
            "content" to it.content, "hasBody" to (it.body != null || it.fallbackHtml != null))
    })

    private fun newsBody(siteId: String, id: Int): Any? {
        val n = state.data.news.firstOrNull { it.id == id && (it.siteId == null || it.siteId == siteId) } ?: throw Fail(100)
        return mapOf("news" to mapOf("id" to n.id, "subject" to n.subject, "color" to n.color, "body" to n.body,
            "fallbackHtml" to n.fallbackHtml, "linkButton" to n.linkUrl?.let { mapOf("url" to it) }, "palette" to n.palette))
    }

    private fun search(c: Call, siteId: String, scope: String, amount: Int, page: Int): Any? {
        state.site(siteId) ?: throw Fail(100)
        val q = (c.query["q"] ?: "").trim().lowercase()
        fun publisher(b: BookData) = state.data.publishers.firstOrNull { it.id == b.publisherId }?.name ?: ""
        fun year(b: BookData) = b.publishDate?.take(4) ?: ""
        fun facetValues(b: BookData, f: String): List<String> = when (f) {
            "categories" -> b.categories
            "layout" -> listOfNotNull(b.pageLayout ?: if (b.format == "image") "fixed" else "reflowable")
            "media" -> listOf(if (b.audioCodes.isNotEmpty()) "audio" else "text")
            "type" -> listOf(b.type)
            "year" -> listOf(year(b))
            "year_month" -> listOfNotNull(b.publishDate?.take(7))
            else -> emptyList()
        }
        val matched = state.booksOf(siteId).filter { b ->
            val fields = when (scope) {
                "1" -> listOf(b.title)
                "0" -> listOfNotNull(b.title, b.intro, b.toc, b.articleAuthor, b.series)
                else -> listOfNotNull(b.title, b.articleAuthor, b.pictureAuthor, b.translator, publisher(b), b.series, b.isbn, b.eisbn)
            }
            q.isEmpty() || fields.any { it.lowercase().contains(q) }
        }
        val filters = (c.query["facet"] ?: "").split(',', '|').mapNotNull {
            val i = it.indexOf(':'); if (i <= 0) null else it.substring(0, i) to it.substring(i + 1)
        }
        val filtered = matched.filter { b -> filters.all { (f, v) -> v in facetValues(b, f) } }
        val desc = c.query["order"] != "asc"
        val sorted = when (c.query["sort"]) {
            "popularity" -> filtered.sortedBy { state.rentCount(it.bookId, siteId) }
            "publishDate" -> filtered.sortedBy { it.publishDate ?: "" }
            else -> filtered.sortedBy { b -> if (b.title.lowercase().contains(q)) 1 else 0 }
        }.let { if (desc) it.reversed() else it }
        val size = maxOf(amount, 1)
        val hits = sorted.drop((maxOf(page, 1) - 1) * size).take(size).map { b ->
            mapOf("id" to b.bookId, "coverImageUrl" to cover(c, b.bookId), "publisherId" to b.publisherId,
                "fields" to mapOf("id" to b.bookId, "title" to b.title,
                    "creators" to listOfNotNull(b.articleAuthor, b.pictureAuthor, b.translator),
                    "publisher" to publisher(b), "series" to b.series))
        }
        val facets = listOf("categories", "layout", "media", "type", "year", "year_month").associateWith { f ->
            mapOf("buckets" to matched.flatMap { facetValues(it, f) }.filter { it.isNotEmpty() }.groupingBy { it }.eachCount()
                .map { (v, n) -> mapOf("value" to v, "count" to n) })
        }
        return mapOf("hits" to mapOf("hit" to hits, "found" to sorted.size, "start" to page), "facets" to facets)
    }

    /**
     * /authorize/apple/android/callback: Apple's form post after sign-in (state, code, id_token,
     * user, or error). The id token must carry Apple's signature; the browser is sent on to the
     * app's callback, example.reader://apple-callback, with the same fields.
     */
    fun appleCallback(c: Call): Reply {
        val fields = linkedMapOf("state" to c.need("state"))
        val error = c.field("error")
        if (error != null) fields["error"] = error else {
            val claims = crypto.verifyIdToken(c.need("id_token"))
            if (claims == null || claims["iss"] != "apple") fields["error"] = "invalid_token" else {
                fields["code"] = c.need("code")
                fields["id_token"] = c.need("id_token")
                c.field("user")?.let { fields["user"] = it }
            }
        }
        val query = fields.entries.joinToString("&") { (k, v) -> k + "=" + java.net.URLEncoder.encode(v, "UTF-8") }
        return Reply(302, "text/plain", ByteArray(0), mapOf("Location" to "example.reader://apple-callback?$query"))
    }

    /**
     * The vendor's trial-reading page (POST /preview): bookId, timestamp, client and a 64-hex
     * secret, the app's own HMAC, whose key the stub does not hold. It answers with the book's
     * title, authors, intro and contents and a link to the returnUrl.
     */
    fun preview(c: Call): Reply {
        val book = state.book(c.need("bookId")) ?: return Reply.notFound()
        c.need("timestamp").toLong()
        if (c.need("client") != "android" || !Regex("[0-9a-f]{64}").matches(c.need("secret"))) throw BadRequest("bad secret")
        fun esc(s: String?) = (s ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        val authors = listOfNotNull(book.articleAuthor, book.pictureAuthor, book.translator).joinToString("、")
        return Reply.html("<html><head><meta charset=\"utf-8\"><title>${esc(book.title)}</title></head><body>" +
            "<h1>${esc(book.title)}</h1><p>${esc(authors)}</p><p>${esc(book.intro)}</p><p>${esc(book.toc)}</p>" +
            "<a href=\"${esc(c.field("returnUrl") ?: "/back.action")}\">返回</a></body></html>")
    }

    /** /stub/outbox: the mails the server "sent" (activation codes), for the stand-in user. */
    fun stubOnly(call: Call, seg: List<String>): Reply = synchronized(state) {
        when (seg[0]) {
            "outbox" -> Reply.ok(state.outbox)
            "state" -> Reply.ok(mapOf("rentals" to state.rentals.size, "openBookEvents" to state.openBookEvents,
                "readingLogs" to state.readingLogs.size, "apiKeys" to state.apiKeys.size))
            else -> Reply.notFound()
        }
    }
}
