package io.solrerix

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes
import org.robolectric.Robolectric
import org.robolectric.Shadows

/**
 * Every text shown by the Compose screens, in tree order.
 */
fun visibleTexts(rule: ComposeTestRule): List<String> {
    val out = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        // Text holds a list, and each entry is added. EditableText is one value, so a node with
        // both adds its Text entries before its editable content.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
        node.children.forEach(::walk)
    }
    // The unmerged tree gives each text once, from its own node. Each root, such as a popup's
    // separate window, is walked in turn.
    rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
    return out
}

/**
 * The stand-in files the build made from stubs/ (target/stubs).
 */
fun stubFile(name: String) = File(System.getProperty("stubs.dir") ?: "target/stubs", name)

/**
 * Parent folders are created first. Entries go in the map's iteration order, an existing file is
 * overwritten, and the same file is returned.
 */
fun writeJar(file: File, entries: Map<String, ByteArray>): File {
    file.parentFile?.mkdirs()
    JarOutputStream(file.outputStream()).use { out ->
        entries.forEach { (name, bytes) ->
            out.putNextEntry(JarEntry(name))
            out.write(bytes)
            out.closeEntry()
        }
    }
    return file
}

/**
 * A mod jar: its ModTheSpire.json and one empty class, mods.<id>.Main.
 */
fun writeModJar(dir: File, id: String, name: String = id, deps: List<String> = emptyList(), version: String = "1.0.0", description: String = "About $name"): File {
    // Values go in verbatim. For example, deps ["a","b"] gives "dependencies":["a","b"], and no
    // deps gives "dependencies":[].
    val json = """{"modid":"$id","name":"$name","version":"$version","author_list":["tester"],""" +
        """"description":"$description","dependencies":[${deps.joinToString(",") { "\"$it\"" }}]}"""
    // With ClassWriter(0) no frames or maxima are computed, which needs none here because the
    // class declares no methods, not even a constructor.
    val cls = ClassWriter(0).run {
        visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "mods/$id/Main", null, "java/lang/Object", null)
        visitEnd()
        toByteArray()
    }
    // The file is named after name, not id. Two mods with the same name in one dir therefore
    // overwrite each other's jar.
    return writeJar(File(dir, "$name.jar"), mapOf("ModTheSpire.json" to json.toByteArray(), "mods/$id/Main.class" to cls))
}

/**
 * Answers the activity's pending document picker with [uris].
 */
fun answerPicker(activity: Activity, vararg uris: Uri) {
    val shadow = Shadows.shadowOf(activity)
    // This consumes the pending request, so a second answer needs a second picker launch.
    val request = shadow.nextStartedActivityForResult
    val data = Intent().setData(uris.first())
    // One URI travels only in data. With several URIs, clipData lists them all, the first
    // included, as a multi-select result does.
    if (uris.size > 1) {
        data.clipData = ClipData.newRawUri("mods", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    }
    shadow.receiveResult(request.intent, Activity.RESULT_OK, data)
}

/**
 * The match is by substring. waitUntil throws once timeoutMs passes without a match.
 */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 60_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/**
 * The started activities of [activity] (pickers included), oldest first; each call drains them.
 */
fun startedActivities(activity: Activity): List<String> =
    generateSequence { Shadows.shadowOf(activity).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

/**
 * A picker's answer as a document provider gives it: content://test.docs/<path> names and opens
 * the file at <path>.
 */
class DocsProvider : ContentProvider() {
    override fun onCreate() = true
    // The projection and selection are ignored. There is always exactly one row, whose
    // DISPLAY_NAME is the last path segment, e.g. "a.jar".
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(File(uri.path!!).name)) }
    // The URI path is used as a real file path, so the provider reads and writes the test's own
    // files in the given mode.
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.parseMode(mode))
    override fun getType(uri: Uri) = "application/java-archive"
    // Writes are not supported. insert gives no URI, and delete and update report zero rows.
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

fun docUri(file: File): Uri {
    Robolectric.setupContentProvider(DocsProvider::class.java, "test.docs")
    return Uri.parse("content://test.docs" + file.absolutePath)
}

/**
 * Robolectric doesn't create the manifest's content providers; compose resources (the preference
 * dialogs' buttons) needs its context provider.
 */
fun installResourcesProvider() {
    Robolectric.setupContentProvider(org.jetbrains.compose.resources.AndroidContextProvider::class.java, "io.solrerix.resources.AndroidContextProvider")
}
