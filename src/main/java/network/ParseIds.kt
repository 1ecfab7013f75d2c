package network

/** Ids stored as one comma-separated string; blank entries are dropped. */
fun String?.parseIds(): Collection<String> =
    this?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
