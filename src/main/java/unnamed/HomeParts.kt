/*
 * The bodies of Home's four cards: module status, framework service state, contexts and package.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.Gravity
import android.widget.LinearLayout

/** An icon beside a title and its lines, padded inside the card. */
internal fun cardBody(composer: UiComposer, image: VectorImage, title: String, lines: List<String>) {
    val local = composer.consume(ColorLocals.localContentColor) as Long
    val color = if (local != 0L) local else (composer.consume(ColorLocals.localColorScheme) as ColorPalette).onSurface
    val type = composer.consume(TypeLocals.localTypography) as TypeScale
    composer.emitView({ LinearLayout(it).apply { gravity = Gravity.CENTER_VERTICAL } }, { view ->
        Layouts.paddingAll(Sizes.fillMaxWidth, 16f).applyTo(view)
    }) {
        icon(composer, image, color, Layouts.padding(EmptyModifier.INSTANCE, PaddingSpec(0f, 0f, 16f, 0f)))
        composer.emitView({ LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, {}) {
            text(composer, title, type.titleMedium)
            for (line in lines) text(composer, line, type.bodyMedium)
        }
    }
}

/** Module active / inactive / unknown, with the hint to request the system scope when the card can be clicked. */
class StatusCardBody(private val state: SystemStatusState, private val canToggle: Boolean) : Block2 {
    override fun invoke(c: Any?, changed: Any?): Any? {
        val composer = c as UiComposer
        when (state.isModuleActive()) {
            true -> cardBody(composer, AppIcons.Check, "Module active", emptyList())
            false -> cardBody(composer, AppIcons.Error, "Module inactive",
                if (canToggle) listOf("Tap to add the system scope") else emptyList())
            null -> cardBody(composer, AppIcons.QuestionMark, "Module status unknown", emptyList())
        }
        return Unit
    }
}

/** The framework service and whether a scope request can still be made. */
class StateCardBody(private val state: SystemStatusState, private val tag: Byte) : Block2 {
    override fun invoke(c: Any?, changed: Any?): Any? {
        val service = if (state.serviceState.value != null) "available" else "not available"
        val request = if (state.scopeRequestAllowed.value as Boolean) "possible" else "not possible"
        cardBody(c as UiComposer, AppIcons.Settings, "Framework", listOf("Service: $service", "Scope request: $request"))
        return Unit
    }
}

/** Facts about the application context and the system it runs on. */
class ContextCardBody(private val state: SystemStatusState, private val context: Context, private val tag: Byte) : Block2 {
    override fun invoke(c: Any?, changed: Any?): Any? {
        val process = if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else context.packageName
        cardBody(
            c as UiComposer, AppIcons.Code, "Context",
            listOf(
                "Application: " + context.javaClass.name,
                "Process: $process",
                "System: Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")",
                "Device: " + Build.MANUFACTURER + " " + Build.MODEL,
            ),
        )
        return Unit
    }
}

/** The app's package name and version. */
class PackageCardBody(private val context: Context, private val appContext: Context, private val packageManager: PackageManager) :
    Block2 {
    override fun invoke(c: Any?, changed: Any?): Any? {
        val info = packageManager.getPackageInfo(appContext.packageName, 0)
        val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        cardBody(c as UiComposer, AppIcons.Info, "Package", listOf(info.packageName, "Version: " + info.versionName + " (" + code + ")"))
        return Unit
    }
}
