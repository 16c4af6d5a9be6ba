/*
 * Turns chat text into Compose UI in two stages: parseMarkdown splits the text line by line into a
 * flat list of MdBlock values, and Markdown walks that list and emits one composable per block.
 * Inline bold and code spans are expanded later by inline(), which headings, paragraphs, bullets,
 * quotes and table cells all share. Tables go through MarkdownTable, which sizes columns with
 * columnWidths and scrolls horizontally as one unit. Nested lists are not built as a tree: a
 * Bullet carries only its indent level, which becomes extra start padding.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 聊天正文排版：只用 Compose Foundation + 手写一个小解析器，
// 支持常见子集（标题/列表/表格/引用/代码/行内粗体与代码）。

sealed interface MdBlock {
    data class Heading(val level: Int, val text: String) : MdBlock
    data class Paragraph(val text: String) : MdBlock

    /** `marker` 是有序列表的原记号（如 `1.`），其余为空；缩进按 2 空格折算层级 */
    data class Bullet(val marker: String, val text: String, val indent: Int) : MdBlock
    data class Quote(val text: String) : MdBlock
    /**
     * Lines are stored exactly as read, leading indentation included, because nothing inside a
     * fence is parsed.
     */
    data class Code(val lang: String, val lines: List<String>) : MdBlock
    data object Rule : MdBlock

    /**
     * Rows may have more or fewer cells than the header, so both columnWidths and MarkdownTable
     * read cells by index with guards.
     */
    data class Table(val header: List<String>, val rows: List<List<String>>) : MdBlock {
        /**
         * 每列宽度按显示宽度（CJK 全角算两格）取该列最大值，上下限钳住，
         * 放不下时整表用 horizontalScroll 横滑。不换行。
         */
        fun columnWidths(): List<Int> {
            // The header decides the column count, and a missing cell counts as width 0. For
            // example, a widest cell of 4 gives 4*7+24=52, which is raised to 72; 30 gives 234; 40
            // gives 304, which is capped at 240.
            val cols = header.size
            return (0 until cols).map { c ->
                val cell = (listOf(header) + rows).maxOf { row ->
                    visualWidth(row.getOrElse(c) { "" })
                }
                (cell * 7 + 24).coerceIn(72, 240)
            }
        }
    }
}

// 码点高于 U+2E80 的字符按两格算，其余按一格。
internal fun visualWidth(s: String): Int = s.sumOf { if (it > '⺀') 2 else 1 }

/**
 * 续行折行（soft wrap）判定：上一段末或下一段头是宽字符 → 直接
 * 粘连，否则补一个空格——英文折行不该黏成一个长词。
 */
private fun joinWrapped(a: String, b: String): String {
    // An empty string counts as wide, but the caller already requires both sides to be non-empty.
    fun wideAt(s: String, last: Boolean) =
        s.isEmpty() || (if (last) s.last() else s.first()) > '⺀'
    // For example, "hello" and "world" give "hello world", while "你好" and "世界" give "你好世界". An
    // empty side adds no space, so the first line of a paragraph gets no leading space.
    val sep = if (a.isNotEmpty() && b.isNotEmpty() && !wideAt(a, last = true) &&
        !wideAt(b, last = false)
    ) " " else ""
    return a + sep + b
}

/**
 * Lines are handled in a fixed order: fences and tables first, because they consume several lines
 * and manage i themselves, then the one-line cases inside the when. Plain text lines gather in
 * para until a block boundary flushes them.
 */
fun parseMarkdown(text: String): List<MdBlock> {
    val out = mutableListOf<MdBlock>()
    var para = StringBuilder()

    var afterBullet = false  // 上一行是列表项（缩进行才可能接续）
    // A new builder replaces para rather than being cleared, so text that is already flushed is
    // never shared.
    fun flushPara() {
        if (para.isNotBlank()) out += MdBlock.Paragraph(para.toString().trim())
        para = StringBuilder()
    }

    val lines = text.lines()
    var i = 0
    while (i < lines.size) {
        val rawLine = lines[i]
        val line = rawLine.trimEnd()
        val t = line.trim()

        // 围栏代码块：原样收线到闭合 ```（块内不解析任何语法）
        if (t.startsWith("```")) {
            flushPara(); afterBullet = false
            val lang = t.removePrefix("```").trim()
            val code = mutableListOf<String>()
            // The opening fence line is skipped. The language is whatever follows the backticks,
            // or empty.
            i++
            while (i < lines.size && !lines[i].trim().startsWith("```")) { code += lines[i]; i++ }
            out += MdBlock.Code(lang, code)
            // This steps over the closing fence. An unclosed fence takes every remaining line, and
            // i ends past the end, which stops the outer loop.
            i++; continue
        }
        // 表格：本行是表头、下一行是分隔线，连续收 | 行
        if (isTableRow(t) && i + 1 < lines.size && isTableSeparator(lines[i + 1].trim())) {
            flushPara(); afterBullet = false
            val header = splitRow(t)
            val rows = mutableListOf<List<String>>()
            // This skips both the header and the separator line. Collection stops at the first
            // line that is not a pipe row or is another separator.
            i += 2
            while (i < lines.size && isTableRow(lines[i].trim()) && !isTableSeparator(lines[i].trim())) {
                rows += splitRow(lines[i].trim()); i++
            }
            // The loop continues without i++ because i already points at the first line after the
            // table.
            out += MdBlock.Table(header, rows); continue
        }

        when {
            line.isBlank() -> { flushPara(); afterBullet = false }
            t.matches(Regex("""^(-{3,}|\*{3,}|_{3,})$""")) -> { flushPara(); out += MdBlock.Rule; afterBullet = false }
            // The match runs on the untrimmed line, so only a # in the first column makes a
            // heading. For example, "### Title" gives level 3 and the text "Title".
            line.startsWith("#") -> {
                flushPara(); afterBullet = false
                val level = line.takeWhile { it == '#' }.length
                out += MdBlock.Heading(level, line.trimStart('#').trim())
            }
            t.startsWith(">") -> {
                flushPara(); afterBullet = false
                out += MdBlock.Quote(t.removePrefix(">").trim())
            }
            // For example, "  1. item" gives the marker "1.", the text "item" and indent 1 (two
            // spaces / 2). "- x" gives an empty marker, which is later drawn as a bullet dot.
            line.contains(BULLET) -> {
                flushPara(); afterBullet = false
                val m = BULLET.find(line)!!
                val ordered = m.groupValues[1].endsWith(".")
                val marker = if (ordered) m.groupValues[1] else ""
                out += MdBlock.Bullet(marker, line.substring(m.range.last + 1),
                    (line.length - line.trimStart().length) / 2)
                // 列表项之后的缩进行视为项内续行
                afterBullet = true
            }
            // The cast holds because afterBullet is true only right after a Bullet was appended or
            // extended, so out.last() is that Bullet.
            afterBullet && line.first().isWhitespace() -> {
                // 有缩进且上一个块是列表项 → 项内续行，不是嵌套子列表
                val last = out.last() as MdBlock.Bullet
                out[out.size - 1] = last.copy(text = joinWrapped(last.text, t))
            }
            else -> {
                // A plain line is joined to the pending paragraph text and replaces it, and it
                // ends any bullet continuation.
                val joined = joinWrapped(para.toString(), t)
                para.setLength(0)
                para.append(joined)
                afterBullet = false
            }
        }
        i++
    }
    // Text still pending when the input runs out becomes the last Paragraph.
    flushPara()
    return out
}

/**
 * Only "-" and digit-plus-dot markers count, and whitespace must follow them. Lines starting with
 * "*" or "+" fall through to paragraph text.
 */
private val BULLET = Regex("""^\s*(-|\d+\.)\s+""")

fun isTableRow(line: String) = line.contains('|') && line.trim().startsWith("|")
/**
 * For example, "|---|:--:|" splits into "---" and ":--:", and both match the dash pattern. A
 * header row such as "| a | b |" fails it.
 */
fun isTableSeparator(line: String) =
    isTableRow(line) && splitRow(line).isNotEmpty() && splitRow(line).all { it.trim().matches(Regex(""":?-+:?""")) }
/**
 * This strips the outer pipes, splits on every remaining pipe and trims each cell, so "| a | b |"
 * gives "a" and "b".
 */
fun splitRow(line: String): List<String> =
    line.trim().removePrefix("|").removeSuffix("|").split('|').map { it.trim() }

/** `**粗体**` 与 `` `行内代码` `` 的行内展开；不成对的记号原样保留。 */
fun inline(s: String): AnnotatedString = buildAnnotatedString {
    var i = 0
    while (i < s.length) {
        when {
            s.startsWith("**", i) -> {
                val end = s.indexOf("**", i + 2)
                // An unmatched "**" copies the rest of the string literally and stops scanning, so
                // later backticks in that tail stay unstyled.
                if (end < 0) { append(s.substring(i)); return@buildAnnotatedString }
                pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                // For example, "a **b** `c`" gives "a ", then a bold "b", then " ", then a
                // monospace "c".
                append(s.substring(i + 2, end)); pop(); i = end + 2
            }
            s[i] == '`' -> {
                val end = s.indexOf('`', i + 1)
                if (end < 0) { append(s.substring(i)); return@buildAnnotatedString }
                pushStyle(SpanStyle(fontFamily = FontFamily.Monospace))
                append(s.substring(i + 1, end)); pop(); i = end + 1
            }
            else -> { append(s[i]); i++ }
        }
    }
}

@Composable
fun Markdown(text: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        // parseMarkdown runs inside the composable body each time Markdown composes.
        for (block in parseMarkdown(text)) when (block) {
            is MdBlock.Heading -> Text(inline(block.text),
                color = FF.focus, fontSize = if (block.level <= 2) 15.sp else 14.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(top = 8.dp, bottom = 2.dp))
            is MdBlock.Paragraph -> Text(inline(block.text),
                color = FF.text, fontSize = 14.sp, lineHeight = 21.sp,
                modifier = Modifier.padding(vertical = 2.dp))
            is MdBlock.Bullet -> Row(
                Modifier.padding(start = (4 + block.indent * 12).dp, top = 2.dp)
            ) {
                // An ordered item shows its original marker, such as "1.", and an unordered item
                // shows a dot.
                Text("${block.marker.ifEmpty { "•" }} ", color = FF.focus, fontSize = 14.sp, lineHeight = 21.sp)
                Text(inline(block.text), color = FF.text, fontSize = 14.sp, lineHeight = 21.sp)
            }
            is MdBlock.Quote -> Text(inline(block.text),
                color = FF.textDim, fontSize = 13.sp, lineHeight = 19.sp,
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                    .background(FF.bg, RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp))
            is MdBlock.Code -> Column(
                Modifier.fillMaxWidth().padding(vertical = 4.dp)
                    .background(FF.bg, RoundedCornerShape(8.dp))
                    .padding(8.dp)
                    .horizontalScroll(rememberScrollState())
            ) {
                // 代码行单行显示不换行，超宽时横滑
                for (line in block.lines) {
                    Text(line, color = FF.text, fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace, maxLines = 1)
                }
            }
            // Rule is a data object, so the branch matches it by value rather than with an is
            // check.
            MdBlock.Rule -> HorizontalDivider(
                Modifier.padding(vertical = 6.dp), color = FF.hairline)
            is MdBlock.Table -> MarkdownTable(block)
        }
    }
}

/**
 * 表格不复用段落 Text：每列定宽 + 容器横滑。
 * 格内走同一套 inline()。
 */
@Composable
private fun MarkdownTable(t: MdBlock.Table) {
    // There is one width per header column. Header cells index widths directly, since the two
    // sizes match.
    val widths = t.columnWidths()
    Column(
        Modifier.fillMaxWidth().padding(vertical = 4.dp)
            .background(FF.bg, RoundedCornerShape(8.dp))
            .padding(6.dp)
            .horizontalScroll(rememberScrollState())
    ) {
        Row {
            t.header.forEachIndexed { i, h -> Text(inline(h),
                modifier = Modifier.width(widths[i].dp).padding(horizontal = 4.dp, vertical = 3.dp),
                color = FF.focus, fontSize = 12.sp, fontWeight = FontWeight.Medium) }
        }
        HorizontalDivider(color = FF.hairline)
        for (row in t.rows) Row {
            // Cells past the header's column count are dropped. A short row simply ends early and
            // leaves its trailing columns blank.
            row.forEachIndexed { i, cell ->
                if (i < widths.size) Text(inline(cell),
                    modifier = Modifier.width(widths[i].dp).padding(horizontal = 4.dp, vertical = 3.dp),
                    color = FF.text, fontSize = 12.sp)
            }
        }
    }
}
