package com.mirelix.ui.settings

object M3UImporter {

    fun parse(content: String): List<M3UEntry> {
        val entries = mutableListOf<M3UEntry>()
        // Blank lines are dropped, so they never sit between #EXTINF and its URL.
        val lines = content.lines().map { it.trim() }.filter { it.isNotEmpty() }

        var i = 0
        while (i < lines.size) {
            val line = lines[i]
            if (line.startsWith("#EXTINF:")) {
                val name = extractName(line)
                val group = extractAttribute(line, "group-title")
                val logo = extractAttribute(line, "tvg-logo")

                // The URL is usually the next non-comment line
                i++
                while (i < lines.size && lines[i].startsWith("#") && !lines[i].startsWith("#EXTINF:")) {
                    // Skip other directives
                    i++
                }
                // Only http and https lines make an entry; an #EXTINF here starts the next entry, any
                // other line is skipped by the i++ below.
                if (i < lines.size && (lines[i].startsWith("http://") || lines[i].startsWith("https://"))) {
                    entries.add(
                        M3UEntry(
                            name = name ?: "Unknown",
                            url = lines[i],
                            group = group,
                            logoUrl = logo
                        )
                    )
                } else if (i < lines.size && lines[i].startsWith("#EXTINF:")) {
                    continue
                }
            }
            i++
        }
        return entries
    }

    private fun extractName(extinfLine: String): String? {
        // Try tvg-name attribute first
        extractAttribute(extinfLine, "tvg-name")?.takeIf { it.isNotEmpty() }?.let { return it }
        // Fall back to the text after the last comma
        val commaIdx = extinfLine.lastIndexOf(',')
        // A trailing comma yields null, which becomes Unknown; "#EXTINF:-1,News" yields News.
        if (commaIdx >= 0 && commaIdx < extinfLine.length - 1) {
            return extinfLine.substring(commaIdx + 1).trim()
        }
        return null
    }

    private fun extractAttribute(line: String, attr: String): String? {
        // Matches attr="value"; an empty value returns an empty string, not null.
        val regex = Regex("""$attr="([^"]*)"""")
        return regex.find(line)?.groupValues?.getOrNull(1)
    }
}
