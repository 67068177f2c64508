@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.Layout
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.lifecycle.Lifecycle
import xyz.thewhitedog9487.freeunlock.R
import java.lang.ref.WeakReference
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Instances only have to supply intervals() for keyAt and the two callbacks; all the static
 * helpers live in the companion and need no instance.
 */
abstract class UiSupport {

    companion object {
        /**
         * Set by enableZ on API levels below 29; it stays null when the lookup threw one of the
         * caught exceptions, and then enabling Z does nothing on those levels.
         */
        @JvmField
        var reorderBarrierMethod: Method? = null

        // Data channel: fromModule is true while code runs as the module inside the hooked process.
        @JvmField var fromModule: Boolean = false
        @JvmField var maxDataSize: Int = 512 * 1024
        @JvmField var segmentDivisor: Int = 4
        @JvmStatic fun moduleAction(packageName: String?): String = "yuki_hook_module_data_channel_" + (packageName ?: ModuleInfo.packageName)
        @JvmStatic fun hostAction(packageName: String?): String = "yuki_hook_host_data_channel_" + packageName

        /**
         * Counterpart that enableZ invokes when Z is being disabled; it is filled, or left null,
         * under the same conditions as reorderBarrierMethod.
         */
        @JvmField
        var inorderBarrierMethod: Method? = null

        /**
         * Turned true after the first lookup attempt in enableZ whether or not the methods were
         * found, so later calls go straight to invoking whatever was stored.
         */
        @JvmField
        var barrierMethodsLoaded: Boolean = false

        /**
         * Filled by the first commitIcon call and returned by later calls, so the path is built
         * only once as long as this field is not reset.
         */
        @JvmField
        var cachedCommitIcon: VectorImage? = null

        /**
         * Returned by toArray for an empty collection, so all empty results share this one
         * zero-length instance instead of getting a fresh array.
         */
        @JvmField
        val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

        @JvmField
        val emptyMarker: EmptyMarker = EmptyMarker()

        @JvmField
        val fabSize: Float = 56.0f

        @JvmField
        val completingAlready = CompletionState("COMPLETING_ALREADY", 1.toByte())

        @JvmField
        val completingWaitingChildren = CompletionState("COMPLETING_WAITING_CHILDREN", 1.toByte())

        @JvmField
        val completingRetry = CompletionState("COMPLETING_RETRY", 1.toByte())

        @JvmField
        val tooLateToCancel = CompletionState("TOO_LATE_TO_CANCEL", 1.toByte())

        @JvmField
        val sealedState = CompletionState("SEALED", 1.toByte())

        @JvmField
        val emptyNew = EmptyState(false)

        @JvmField
        val emptyActive = EmptyState(true)

        /**
         * obtainSavedStateViewModel stores the activity under this key and createSavedStateHandle
         * reads it back as the registry holder; when it is missing, handle creation fails with its
         * own message.
         */
        @JvmField
        val savedStateRegistryOwnerKey = ExtrasKey(28.toByte())

        /**
         * Holds the owner whose store keeps the handles view model; createSavedStateHandle passes
         * it back into obtainSavedStateViewModel.
         */
        @JvmField
        val viewModelStoreOwnerKey = ExtrasKey(29.toByte())

        /**
         * Carries the launching intent's extras, which createSavedStateHandle hands to
         * HandleFactory as default arguments next to any restored bundle.
         */
        @JvmField
        val savedStateArgsKey = BundleExtrasKey(0.toByte())

        @JvmField
        val fullCornerShape: ShapeToken = ShapeToken.CornerFull

        @JvmField
        val smallSpacing: Float = 8.0f

        @JvmField
        val iconSize: Float = 24.0f

        /**
         * Returns a nonzero offset only for a left-to-right line (paragraph direction 1) that is
         * ellipsized and whose left edge lies below x = 0. textWidth is the ellipsis glyph width
         * plus the distance from the line's left edge to where the ellipsis starts; the remaining
         * width is halved when the alignment switch map gives 1 and used whole otherwise, and the
         * amount the line hangs past the left edge is then added. Every other line gets 0.
         */
        @JvmStatic
        fun ellipsizedLeftPadding(layout: Layout, line: Int, paint: Paint): Float {
            val lineLeft = layout.getLineLeft(line)
            if (layout.getEllipsisCount(line) > 0 && layout.getParagraphDirection(line) == 1 && lineLeft < 0.0f) {
                val lineStart = layout.getLineStart(line)
                // Example: lineLeft -20 and an ellipsis start at x 50 give an offset of 70; with a
                // 10-pixel ellipsis textWidth is 80, and with a layout width of 100 the result is
                // 20 / 2 + 20 = 30 in the halved case or 20 + 20 = 40 otherwise.
                val ellipsisOffset = layout.getPrimaryHorizontal(layout.getEllipsisStart(line) + lineStart) - lineLeft
                val textWidth = paint.measureText("\u2026") + ellipsisOffset
                val paragraphAlignment = layout.getParagraphAlignment(line)
                val shift: Float
                val space: Float
                // A null alignment maps to -1, which never equals 1, so it takes the full-width
                // branch.
                if ((if (paragraphAlignment == null) -1
                    else AlignmentMapping.caseByOrdinal[paragraphAlignment.ordinal]) == 1
                ) {
                    shift = Math.abs(lineLeft)
                    space = (layout.width - textWidth) / 2.0f
                } else {
                    shift = Math.abs(lineLeft)
                    space = layout.width - textWidth
                }
                return space + shift
            }
            return 0.0f
        }

        /**
         * Mirror of ellipsizedLeftPadding for right-to-left lines (paragraph direction -1) that
         * are ellipsized and whose right edge lies past the layout width; the result is then
         * negative or zero. Every other line, ellipsized left-to-right ones included, gets 0.
         */
        @JvmStatic
        fun ellipsizedRightPadding(layout: Layout, line: Int, paint: Paint): Float {
            if (layout.getEllipsisCount(line) > 0) {
                val paragraphDirection = layout.getParagraphDirection(line)
                // Stands in for a null alignment so that the comparison below falls to the
                // full-width branch.
                val missing = -1
                if (paragraphDirection == -1 && layout.width < layout.getLineRight(line)) {
                    val lineStart = layout.getLineStart(line)
                    val primaryHorizontal = layout.getPrimaryHorizontal(layout.getEllipsisStart(line) + lineStart)
                    // Example: width 100, lineRight 120 and an ellipsis start at x 60 give an
                    // offset of 60; with a 10-pixel ellipsis textWidth is 70 and overflow is -20,
                    // so the result is -20 - 30 = -50 in the full branch or -20 - 15 = -35 when
                    // the switch map gives 1.
                    val ellipsisOffset = layout.getLineRight(line) - primaryHorizontal
                    val textWidth = paint.measureText("\u2026") + ellipsisOffset
                    val paragraphAlignment = layout.getParagraphAlignment(line)
                    val overflow: Float
                    val space: Float
                    if ((if (paragraphAlignment != null)
                            AlignmentMapping.caseByOrdinal[paragraphAlignment.ordinal]
                        else missing) == 1
                    ) {
                        overflow = layout.width - layout.getLineRight(line)
                        space = (layout.width - textWidth) / 2.0f
                    } else {
                        overflow = layout.width - layout.getLineRight(line)
                        space = layout.width - textWidth
                    }
                    return overflow - space
                }
            }
            return 0.0f
        }

        /**
         * Builds extras describing the owner and asks a ViewModelProvider, made from the owner's view
         * model store and a SavedStateHandlesVMFactory, for the HandlesViewModel under a fixed key
         * string. createSavedStateHandle calls this to reach the per-owner map of handles.
         */
        @JvmStatic
        fun obtainSavedStateViewModel(owner: ViewModelStoreOwner): HandlesViewModel {
            val factory = SavedStateHandlesVMFactory()
            val extras: Extras
            if (owner is HasDefaultViewModelProviderFactory) {
                // Owners implementing HasDefaultViewModelProviderFactory must also be
                // ComponentHostActivity instances, since they are cast to it here.
                val activity: Activity = owner as ComponentHostActivity
                extras = MutableExtras(EmptyExtras.instance)
                val application = activity.application
                val map = extras.map
                if (application != null) {
                    // The application entry is left out when the activity has none yet; the two
                    // owner keys are always set to the activity itself.
                    map.put(FactoryKeys.applicationKey, activity.application)
                }
                map.put(savedStateRegistryOwnerKey, activity)
                map.put(viewModelStoreOwnerKey, activity)
                val intent = activity.intent
                // Intent extras become the default arguments only when both the intent and its
                // extras are present.
                val bundle: Bundle? = if (intent != null) intent.extras else null
                if (bundle != null) {
                    map.put(savedStateArgsKey, bundle)
                }
            } else {
                // Other owners get the shared empty extras, so the factory receives no
                // application, owner or argument entries.
                extras = EmptyExtras.instance
            }
            // Both branches cast the owner to ComponentHostActivity to reach its store, so any
            // owner passed in must be one.
            val store = (owner as ComponentHostActivity).viewModelStore()
            return ViewModelProvider(store, factory, extras).get(
                HandlesViewModel::class,
                "androidx.lifecycle.internal.SavedStateHandlesVM",
            ) as HandlesViewModel
        }

        /**
         * Returns the continuation wrapped by its context's interceptor and caches the result on
         * ResumableImpl instances. The first call stores either a DispatchedResumable or, when the
         * context has no interceptor, the implementation itself, so later calls return the stored
         * value without looking at the context again. Continuations of any other type come back
         * unchanged and nothing is cached.
         */
        @JvmStatic
        fun intercepted(continuation: Resumable): Resumable {
            val impl = continuation as? ResumableImpl
            if (impl != null) {
                val cached = impl.intercepted
                if (cached == null) {
                    val interceptor = impl.context().get(Keys.interceptorKey) as Interceptor?
                    val result: Resumable = if (interceptor != null) DispatchedResumable(interceptor, impl) else impl
                    impl.intercepted = result
                    return result
                }
                return cached
            }
            return continuation
        }

        /**
         * A scope whose context has no job counts as active; otherwise the job's own isActive
         * answer is returned.
         */
        @JvmStatic
        fun isScopeActive(scope: Scope): Boolean {
            val job = scope.scopeContext().get(Keys.jobKey) as JobHandle?
            if (job != null) {
                return job.isActive()
            }
            return true
        }

        /**
         * Appends a PainterElement to the modifier. Bit 4 of mask replaces whatever alignment was
         * passed, null included, with Keys.centerAlignment; contentScale and tint pass through
         * unchanged and the element always gets 1.0f as its fourth argument.
         */
        @JvmStatic
        fun paint(
            modifier: UiModifier,
            painter: ImagePainter,
            alignment: BoxAlignment?,
            contentScale: TaggedObject,
            tint: TintFilter?,
            mask: Int,
        ): UiModifier {
            val resolvedAlignment = if ((mask and 4) != 0) Keys.centerAlignment else alignment
            return modifier.then(PainterElement(painter, resolvedAlignment, contentScale, 1.0f, tint))
        }

        /**
         * Looks the local up in the map and falls back to the local's default holder when absent;
         * either holder then reads its value and is given the same map to read from.
         */
        @JvmStatic
        fun readLocal(map: LocalsMap, local: LocalKey): Any? {
            val holder = map.get(local)
            return (holder ?: local.defaultValueHolder()).readValue(map)
        }

        /**
         * Copies the elements into a new Object array while tolerating a size that disagrees with
         * what the iterator yields: extra elements grow the array and missing ones trim it. An
         * empty collection, or one whose iterator is empty despite a positive size, returns the
         * shared EMPTY_ARRAY.
         */
        @JvmStatic
        fun toArray(collection: Collection<*>): Array<Any?> {
            val size = collection.size
            val empty = EMPTY_ARRAY
            if (size == 0) {
                return empty
            }
            val iterator = collection.iterator()
            if (!iterator.hasNext()) {
                return empty
            }
            var result = arrayOfNulls<Any>(size)
            var index = 0
            while (true) {
                val next = index + 1
                result[index] = iterator.next()
                // next is the number of elements written so far; reaching the array length with
                // more elements pending triggers growth, while finishing exactly at the length
                // returns the array as it is with no copy.
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // grow by half, capped just below the maximum array size
                    var newSize = (next * 3 + 1) ushr 1
                    // Example: next 4 grows to 13 ushr 1 = 6. Once next * 3 + 1 overflows, ushr
                    // keeps the value non-negative but it can fall to next or below, e.g. next
                    // 1,500,000,000 wraps to 205,032,705 and halves to 102,516,352; the size then
                    // jumps to 2147483645, and an array already that long throws OutOfMemoryError.
                    if (newSize <= next) {
                        newSize = 2147483645
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // Fewer elements than size arrived, so the unused tail is cut off and the
                    // returned length equals the element count.
                    return Arrays.copyOf(result, next)
                }
                index = next
            }
        }

        /**
         * Fills the caller's array when the collection fits, otherwise a new array of the same
         * component type, and returns whichever was filled. When the caller's array is used and
         * has room after the last element, that slot is set to null; later slots keep their old
         * contents. An empty collection writes null into slot 0 of a non-empty array and returns
         * it; a zero-length array is returned untouched.
         */
        @JvmStatic
        fun toArrayInto(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
            val size = collection.size
            var index = 0
            if (size == 0) {
                if (array.size > 0) {
                    array[0] = null
                    return array
                }
            } else {
                val iterator = collection.iterator()
                if (iterator.hasNext()) {
                    var result: Array<Any?>
                    if (size <= array.size) {
                        result = array
                    } else {
                        // Array.newInstance keeps the runtime component type, so a String array
                        // argument yields a String array result rather than an Object array.
                        result = java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                    }
                    while (true) {
                        val next = index + 1
                        result[index] = iterator.next()
                        if (next >= result.size) {
                            if (!iterator.hasNext()) {
                                return result
                            }
                            // Same growth by half and the same overflow cap as in toArray; the
                            // grown copy keeps the component type because Arrays.copyOf preserves
                            // it.
                            var newSize = (next * 3 + 1) ushr 1
                            if (newSize <= next) {
                                newSize = 2147483645
                                if (next >= 2147483645) {
                                    throw OutOfMemoryError()
                                }
                            }
                            result = Arrays.copyOf(result, newSize)
                        } else if (!iterator.hasNext()) {
                            // next is below the array length here, so writing the null terminator
                            // right after the last element stays in bounds.
                            if (result === array) {
                                array[next] = null
                                return array
                            }
                            return Arrays.copyOf(result, next)
                        }
                        index = next
                    }
                }
                // Reached when size was positive but the iterator had nothing; handled like an
                // empty collection.
                if (array.size > 0) {
                    array[0] = null
                }
            }
            return array
        }

        /**
         * Wraps the toggle settings in a ToggleElement chained onto BaseModifierHolder.base, so
         * the result starts its own chain rather than extending a modifier from the caller.
         */
        @JvmStatic
        fun toggleable(
            value: Boolean,
            interactionSource: InteractionTracker?,
            enabled: Boolean,
            role: RoleKind?,
            onValueChange: Callback1,
        ): UiModifier {
            return BaseModifierHolder.base.then(ToggleElement(value, interactionSource, enabled, role, onValueChange))
        }

        /**
         * StateBox values are unwrapped to their state; anything else, null included, comes back
         * unchanged.
         */
        @JvmStatic
        fun unboxState(state: Any?): Any? {
            val box = state as? StateBox
            return if (box != null) box.state else state
        }

        /**
         * Builds a locals map from scratch for the provided values. A value is taken when it may
         * override or when the parent map lacks its local, and is dropped otherwise. The stored
         * holder comes from updatedStateOf, which is handed the holder that local had in
         * previousMap, or null if it had none.
         */
        @JvmStatic
        fun updateLocalsMap(values: Array<ProvidedLocal>, parentMap: LocalsMap, previousMap: LocalsMap): LocalsMap {
            val empty = LocalsMap.EMPTY
            val builder = LocalsMapBuilder(empty)
            for (provided in values) {
                val local = provided.local
                if (provided.canOverride || !parentMap.containsKey(local)) {
                    builder.put(local, local.updatedStateOf(provided, previousMap.get(local)))
                }
            }
            return builder.build()
        }

        /**
         * Wraps completion in RestrictedResumable when its context is exactly
         * EmptyContext.INSTANCE (an identity check) and in ContextResumable otherwise, then
         * invokes block with the receiver and the wrapper and returns whatever block returns.
         */
        @JvmStatic
        fun runWrapped(block: Block2, receiver: Any?, completion: Resumable): Any? {
            val context = completion.context()
            val wrapped: BaseResumable =
                if (context === EmptyContext.INSTANCE) RestrictedResumable(completion) else ContextResumable(completion, context)
            return block.invoke(receiver, wrapped)
        }

        /**
         * Composes the about page: a header with the app icon, label and description, then a card
         * of version and SDK facts and two cards that also receive a target address and the
         * context. The nodes nest as an outer scrolling column holding a centered header column
         * and an info column; each inner column is closed by end(true) after its content and the
         * outer one by the last end(true).
         */
        @JvmStatic
        fun AboutContent(modifier: UiModifier, composer: UiComposer, changed: Int) {
            composer.startRestartGroup(2035824481)
            // The body runs only when shouldExecute allows it for this changed value; otherwise
            // skipToGroupEnd keeps what the previous pass emitted.
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                val context = composer.consume(AndroidLocals.localContext) as Context
                val applicationContext = context.applicationContext
                val packageManager = applicationContext.packageManager
                val applicationInfo = applicationContext.applicationInfo
                val appName = packageManager.getApplicationLabel(applicationInfo).toString()
                val description = applicationInfo.loadDescription(packageManager).toString()
                // SDK levels are shown as "Android <name> (<level>)" with the name from
                // AndroidVersions.nameOf; the system line puts Build.VERSION.RELEASE before the
                // name.
                val minSdk = "Android " + AndroidVersions.nameOf(applicationInfo.minSdkVersion) +
                    " (" + applicationInfo.minSdkVersion + ")"
                val targetSdk = "Android " + AndroidVersions.nameOf(applicationInfo.targetSdkVersion) +
                    " (" + applicationInfo.targetSdkVersion + ")"
                val release = Build.VERSION.RELEASE
                val sdkInt = Build.VERSION.SDK_INT
                val systemVersion = StringConcat.builderOf("Android ", release, " ", AndroidVersions.nameOf(sdkInt), " (")
                    .append(sdkInt).append(")").toString()
                val infoChanged = composer.changed(applicationInfo)
                // The icon bitmap is remembered and rebuilt only when applicationInfo changes or
                // nothing was remembered yet, so the drawable is not rasterized on every
                // recomposition.
                var icon = composer.rememberedValue()
                val empty = ComposerConsts.EMPTY
                if (infoChanged || icon === empty) {
                    val applicationIcon = applicationContext.packageManager.getApplicationIcon(applicationInfo)
                    val intrinsicWidth = applicationIcon.intrinsicWidth
                    val intrinsicHeight = applicationIcon.intrinsicHeight
                    val bitmap: Bitmap
                    if (applicationIcon is BitmapDrawable) {
                        if (applicationIcon.bitmap == null) {
                            // A BitmapDrawable without a bitmap is reported through requireFailed
                            // and the function returns right away.
                            ErrorLog.requireFailed("bitmap is null")
                            return
                        }
                        // The drawable's own bitmap is reused when it already has the intrinsic
                        // size; otherwise a filtered, scaled copy at that size is made.
                        if (intrinsicWidth == applicationIcon.bitmap.width &&
                            intrinsicHeight == applicationIcon.bitmap.height
                        ) {
                            bitmap = applicationIcon.bitmap
                        } else {
                            bitmap = Bitmap.createScaledBitmap(applicationIcon.bitmap, intrinsicWidth, intrinsicHeight, true)
                        }
                    } else {
                        val bounds = applicationIcon.bounds
                        val left = bounds.left
                        val top = bounds.top
                        val right = bounds.right
                        val bottom = bounds.bottom
                        // Other drawables are drawn into a new ARGB_8888 bitmap at intrinsic size;
                        // their bounds are set to that size for the draw and then restored, so the
                        // drawable's bounds are the same afterwards.
                        bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
                        applicationIcon.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                        applicationIcon.draw(Canvas(bitmap))
                        applicationIcon.setBounds(left, top, right, bottom)
                    }
                    icon = ImageBitmapWrapper(bitmap)
                    composer.updateRememberedValue(icon)
                }
                val imageBitmap = icon as ImageBitmapWrapper
                val fillMaxSize = Sizes.fillMaxSize
                val columnModifier = UiHelpers.verticalScroll(modifier.then(fillMaxSize), UiHelpers.rememberScrollState(composer))
                val top = Layouts.top
                val start = Keys.startAlignment
                val columnPolicy = ColumnPolicies.columnMeasurePolicy(top, start, composer, 0)
                val keyHash = composer.compoundKeyHash.hashCode()
                val localsMap = composer.currentLocalsMap()
                val materialized = ScreenParts.materialize(composer, columnModifier)
                // Node emission used throughout: createNode when inserting for the first time,
                // useNode when reusing the existing node, after which the setters apply policy,
                // locals and key hash, sync the key, and apply the modifier in that order.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode()
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = Keys.setMeasurePolicy
                NodeUpdater.set(setMeasurePolicy, composer, columnPolicy)
                val setLocalsMap = Keys.setLocalsMap
                NodeUpdater.set(setLocalsMap, composer, localsMap)
                val setKeyHash = Keys.setCompositeKeyHash
                NodeUpdater.set(setKeyHash, composer, keyHash)
                NodeUpdater.syncCompositeKey(composer)
                val setModifier = Keys.setModifier
                NodeUpdater.set(setModifier, composer, materialized)
                val fillMaxWidth = Sizes.fillMaxWidth
                val headerPolicy = ColumnPolicies.columnMeasurePolicy(Layouts.center, Keys.centerHorizontally, composer, 54)
                val headerKeyHash = composer.compoundKeyHash.hashCode()
                val headerLocals = composer.currentLocalsMap()
                val headerModifier = ScreenParts.materialize(composer, fillMaxWidth)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode()
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(setMeasurePolicy, composer, headerPolicy)
                NodeUpdater.set(setLocalsMap, composer, headerLocals)
                NodeUpdater.set(setKeyHash, composer, headerKeyHash)
                NodeUpdater.syncCompositeKey(composer)
                NodeUpdater.set(setModifier, composer, headerModifier)
                val iconPadding = Layouts.paddingValues(16.0f, 5)
                val modifierRoot = EmptyModifier.INSTANCE
                // The icon is padded, sized to 160 and clipped to the large shape taken from the
                // theme's shape set.
                val iconModifier = Decorations.clip(
                    Sizes.size(Layouts.padding(modifierRoot, iconPadding), 160.0f),
                    (composer.consume(ShapeLocals.localShapes) as ShapeSet).large,
                )
                val center = Keys.centerAlignment
                val bitmapChanged = composer.changed(imageBitmap)
                var painter = composer.rememberedValue()
                // The painter is rebuilt only when the remembered bitmap wrapper changes, and
                // smooth scaling is switched on before it is remembered.
                if (bitmapChanged || painter === empty) {
                    val width = imageBitmap.bitmap.width
                    val height = imageBitmap.bitmap.height
                    // The painter size packs width into the high 32 bits and height into the low
                    // 32, e.g. a 192 by 192 bitmap gives 0x000000C0000000C0; the mask stops the
                    // height from sign-extending into the width half.
                    val created = BitmapImagePainter(imageBitmap, (width.toLong() shl 32) or (height.toLong() and 0xffffffffL))
                    painter = created
                    created.smoothScaling = true
                    composer.updateRememberedValue(painter)
                }
                Layouts.Image(painter as BitmapImagePainter, iconModifier, center, ScaleModes.fit, composer, 56)
                val colorLocal = ColorLocals.localColorScheme
                val titleColor = (composer.consume(colorLocal) as ColorPalette).onSurface
                val typeLocal = TypeLocals.localTypography
                val headline = (composer.consume(typeLocal) as TypeScale).headlineSmall
                TextParts.Text(
                    appName, Layouts.paddingAll(modifierRoot, 8.0f), titleColor, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    headline, composer, 48, 131064,
                )
                val descriptionColor = (composer.consume(colorLocal) as ColorPalette).onSurfaceVariant
                val body = (composer.consume(typeLocal) as TypeScale).bodyMedium
                TextParts.Text(
                    description, Layouts.padding(modifierRoot, Layouts.paddingValues(32.0f, 2)), descriptionColor, 0L, null,
                    0L, null, 0L, 0, false, 0, 0, body, composer, 48, 131064,
                )
                composer.end(true)
                val infoPolicy = ColumnPolicies.columnMeasurePolicy(top, start, composer, 0)
                val infoKeyHash = composer.compoundKeyHash.hashCode()
                val infoLocals = composer.currentLocalsMap()
                val infoModifier = ScreenParts.materialize(composer, fillMaxSize)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode()
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(setMeasurePolicy, composer, infoPolicy)
                NodeUpdater.set(setLocalsMap, composer, infoLocals)
                NodeUpdater.set(setKeyHash, composer, infoKeyHash)
                NodeUpdater.syncCompositeKey(composer)
                NodeUpdater.set(setModifier, composer, infoModifier)
                // Version name and code are fixed literals appended to the localized labels, not
                // values read from the package; the SDK and system lines use the strings built
                // above.
                UiHelpers.InfoCard(
                    UiResources.infoIcon,
                    arrayOf(
                        Strings.stringResource(R.string.About_Info_AppVersionName, composer) + " 1.3",
                        Strings.stringResource(R.string.About_Info_AppVersionCode, composer) + " 4",
                        Strings.stringResource(R.string.About_Info_MinSDK, composer) + " " + minSdk,
                        Strings.stringResource(R.string.About_Info_TargetSDK, composer) + " " + targetSdk,
                        Strings.stringResource(R.string.About_Info_SystemVersion, composer) + " " + systemVersion,
                    ),
                    Layouts.paddingSymmetric(fillMaxWidth, 24.0f, 12.0f), false, null, null, composer, 390, 248,
                )
                val sourceLines = arrayOf(
                    Strings.stringResource(R.string.About_Link_SourceCode, composer),
                    "https://source.example/project",
                )
                val sourcePadding = Layouts.paddingSymmetric(fillMaxWidth, 24.0f, 12.0f)
                // Unlike the info card, which passes false and two nulls, the two link cards pass
                // true, a target address and the context.
                UiHelpers.InfoCard(
                    UiResources.sourceIcon, sourceLines, sourcePadding, true, "https://source.example/project", context,
                    composer, 200070, 144,
                )
                val issueLines = arrayOf(
                    Strings.stringResource(R.string.About_Link_ReportBug, composer),
                    "https://source.example/project/issues",
                )
                val issuePadding = Layouts.paddingSymmetric(fillMaxWidth, 24.0f, 12.0f)
                UiHelpers.InfoCard(
                    UiResources.issueIcon, issueLines, issuePadding, true, "https://source.example/project/issues", context,
                    composer, 200070, 144,
                )
                // The first end(true) closes the info column and the second the outer scrolling
                // column.
                composer.end(true)
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
            }
            // When the composer returns a restart scope, its block is set to an AboutContentRestart
            // holding the same modifier and changed value.
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.block = AboutContentRestart(modifier, changed, 1.toByte())
            }
        }

        /**
         * Wraps page tabs in a Surface whose pointer input is a remembered SwipeHandler, with
         * PageTabs as content. dirty starts from changed and adds, for page, state and
         * onPageSelected, one value when the composer sees a change and another when it does not,
         * so shouldExecute can skip the body when nothing relevant changed.
         */
        @JvmStatic
        fun PageSwitcher(
            page: Page,
            state: SystemStatusState,
            onPageSelected: Callback1,
            modifier: UiModifier,
            composer: UiComposer,
            changed: Int,
        ) {
            composer.startRestartGroup(-796737281)
            val dirty = (if (composer.changedInt(page.ordinal)) 4 else 2) or changed or
                (if (composer.changedInstance(state)) 32 else 16) or
                (if (composer.changedInstance(onPageSelected)) 256 else 128) or 0xc00
            val resultModifier: UiModifier
            if (composer.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
                val pages = Page.allPages
                // The handler gets the holder returned by rememberUpdated instead of the raw
                // callback, and is rebuilt only when that holder or the pages instance changes.
                val currentCallback = StateHelpers.rememberUpdated(onPageSelected, composer)
                val pageCount = pages.count()
                // Kotlin's or does not short-circuit, so both changed calls run on every pass
                // whatever the first one answers.
                val invalid = composer.changedInstance(pages) or composer.changed(currentCallback)
                var handler = composer.rememberedValue()
                if (invalid || handler === ComposerConsts.EMPTY) {
                    handler = SwipeHandler(pages, currentCallback)
                    composer.updateRememberedValue(handler)
                }
                val pointerHandler = handler as PointerInputEventHandler
                // The PointerHandlerElement gets the page count as its first argument, and the
                // content lambda receives pages, state, page and onPageSelected.
                SurfaceParts.Surface(
                    PointerHandlerElement(pageCount, null, pointerHandler, 6), 0L, 0L, null,
                    UiResources.composableLambda(2024541496, PageTabs(pages, state, page, onPageSelected, 2.toByte()), composer),
                    composer, 196608,
                )
                // When the body ran, the restart block is given EmptyModifier.INSTANCE; when it
                // was skipped, it gets the modifier that came in.
                resultModifier = EmptyModifier.INSTANCE
            } else {
                composer.skipToGroupEnd()
                resultModifier = modifier
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.block = PageSwitcherRestart(page, state, onPageSelected, resultModifier, changed)
            }
        }

        /**
         * A fresh job is added only when the context lacks one, so every scope made here has a job
         * and can be cancelled with cancelScope.
         */
        @JvmStatic
        fun scopeOf(context: ContextElements): ContextScope {
            return ContextScope(if (context.get(Keys.jobKey) == null) context.plus(UiHelpers.newJob()) else context)
        }

        /** Packs two floats into the high and low halves of one long. */
        @JvmStatic
        fun packFloats(first: Float, second: Float): Long {
            // Raw bits are used, so NaN payloads survive unchanged. The low half is masked because
            // a negative float's bits would otherwise sign-extend over the high half; e.g. 1.0f
            // and -1.0f give 0x3F800000BF800000.
            val high = java.lang.Float.floatToRawIntBits(first).toLong()
            return (java.lang.Float.floatToRawIntBits(second).toLong() and 0xffffffffL) or (high shl 32)
        }

        /**
         * Composes the home page: a scrolling, padded column with the app label and four cards,
         * the first coloured by module status and clickable only when toggling is allowed. The
         * connection and scope checks run inside try blocks, so a failure leaves that status false
         * or unknown instead of throwing out of composition.
         */
        @JvmStatic
        fun HomeContent(state: SystemStatusState, modifier: UiModifier, composer: UiComposer, changed: Int) {
            composer.startRestartGroup(-371061322)
            val dirty = changed or (if (composer.changedInstance(state)) 4 else 2)
            if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
                val context = composer.consume(AndroidLocals.localContext) as Context
                val applicationContext = context.applicationContext
                val packageManager = applicationContext.packageManager
                val appName = applicationContext.applicationInfo.loadLabel(packageManager).toString()
                // With no service in state the system-scope status stays null, which later rules
                // out toggling.
                val service = state.serviceState.value as RootService?
                var systemScoped: Any? = null
                if (service != null) {
                    // A failure while checking readiness is captured as a FailureBox and then read
                    // as not connected.
                    val ready: Any? = try {
                        RootService.ensureReady()
                        ServiceStatus.isConnected()
                    } catch (e: Throwable) {
                        FailureBox(e)
                    }
                    val connected = (if (ready is FailureBox) java.lang.Boolean.FALSE else ready) as Boolean
                    // The scope list is queried only when the service exists and reports
                    // connected; a failure there leaves systemScoped null.
                    if ((if (!connected) null else service) != null) {
                        val scoped: Any? = try {
                            RootService.scopes().contains("system")
                        } catch (e: Throwable) {
                            FailureBox(e)
                        }
                        if (scoped !is FailureBox) {
                            systemScoped = scoped
                        }
                    }
                }
                val moduleActive = state.isModuleActive()
                // Toggling needs all three facts definite: module status false rather than null,
                // the feature flag true, and systemScoped false rather than null. Example: a null
                // module status with everything else satisfied still gives false.
                val canToggle = moduleActive == false && (state.scopeRequestAllowed.value as Boolean) && systemScoped == false
                val columnModifier = Layouts.paddingAll(
                    UiHelpers.verticalScroll(modifier, UiHelpers.rememberScrollState(composer)),
                    16.0f,
                )
                val columnPolicy = ColumnPolicies.columnMeasurePolicy(
                    SpacedArrangement(12.0f, true, ErrorLog(0.toByte())),
                    Keys.startAlignment,
                    composer,
                    6,
                )
                val keyHash = composer.compoundKeyHash.hashCode()
                val localsMap = composer.currentLocalsMap()
                val materialized = ScreenParts.materialize(composer, columnModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode()
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(Keys.setMeasurePolicy, composer, columnPolicy)
                NodeUpdater.set(Keys.setLocalsMap, composer, localsMap)
                NodeUpdater.set(Keys.setCompositeKeyHash, composer, keyHash)
                NodeUpdater.syncCompositeKey(composer)
                NodeUpdater.set(Keys.setModifier, composer, materialized)
                val headline = (composer.consume(TypeLocals.localTypography) as TypeScale).headlineSmall
                val titlePadding = PaddingSpec(8.0f, 32.0f, 8.0f, 32.0f)
                TextParts.Text(
                    appName, Layouts.padding(EmptyModifier.INSTANCE, titlePadding), 0L, 0L, null, 0L, null, 0L, 0, false,
                    0, 0, headline, composer, 48, 131068,
                )
                val status = state.isModuleActive()
                // Each status value picks its card colours inside its own replace group with a
                // distinct key, so the composer keeps the three branches apart when the status
                // flips.
                val colors: CardColorSet = when (status) {
                    true -> {
                        composer.startReplaceGroup(1677801095)
                        val active = Decorations.cardColorsFor(
                            (composer.consume(ColorLocals.localColorScheme) as ColorPalette).primaryContainer,
                            composer,
                        )
                        composer.end(false)
                        active
                    }
                    false -> {
                        composer.startReplaceGroup(1677804613)
                        val inactive = Decorations.cardColorsFor(
                            (composer.consume(ColorLocals.localColorScheme) as ColorPalette).errorContainer,
                            composer,
                        )
                        composer.end(false)
                        inactive
                    }
                    null -> {
                        composer.startReplaceGroup(1677807980)
                        val unknown = Decorations.defaultCardColors(composer.consume(ColorLocals.localColorScheme) as ColorPalette)
                        composer.end(false)
                        unknown
                    }
                }
                val fillMaxWidth = Sizes.fillMaxWidth
                val invalid = composer.changedInstance(state) or composer.changedInstance(applicationContext)
                var onClick = composer.rememberedValue()
                // The click action is rebuilt only when the state or application context instance
                // changes, and canToggle is passed to clickable along with it.
                if (invalid || onClick === ComposerConsts.EMPTY) {
                    onClick = BoundAction(state, applicationContext, 14.toByte())
                    composer.updateRememberedValue(onClick)
                }
                UiResources.Card(
                    Layouts.clickable(fillMaxWidth, canToggle, onClick as Action), null, colors, null,
                    UiResources.composableLambda(1561247438, StatusCardBody(state, canToggle), composer), composer, 196608, 26,
                )
                // The remaining three cards are plain full-width cards whose bodies receive the
                // state, the contexts and the package manager as shown.
                UiResources.Card(
                    fillMaxWidth, null, null, null,
                    UiResources.composableLambda(-1533607561, StateCardBody(state, 1.toByte()), composer), composer, 196614, 30,
                )
                UiResources.Card(
                    fillMaxWidth, null, null, null,
                    UiResources.composableLambda(1104353494, ContextCardBody(state, applicationContext, 0.toByte()), composer),
                    composer, 196614, 30,
                )
                UiResources.Card(
                    fillMaxWidth, null, null, null,
                    UiResources.composableLambda(-552652747, PackageCardBody(context, applicationContext, packageManager), composer),
                    composer, 196614, 30,
                )
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.block = ScreenRestart(9.toByte(), changed, state, modifier)
            }
        }

        /**
         * Puts value in the high 32 bits and leaves the low half zero; a negative value is
         * sign-extended first, so -1 yields 0xFFFFFFFF00000000 while 3 yields 0x0000000300000000.
         */
        @JvmStatic
        fun packIntHigh(value: Int): Long {
            return value.toLong() shl 32
        }

        /**
         * Composes the log history page: a toolbar row with refresh, clear, save and share buttons
         * above either an empty message or the list with its scroll indicator and scroll buttons.
         * Logs live in a remembered mutable state that starts empty and is filled by a launched
         * effect; saving goes through an activity result launcher registered against the nearest
         * registry owner.
         */
        @JvmStatic
        fun LogHistoryContent(logState: LogListState, modifier: UiModifier, composer: UiComposer, changed: Int) {
            composer.startRestartGroup(-2018761965)
            val dirty = changed or (if (composer.changed(logState)) 4 else 2)
            if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
                val contextLocal = AndroidLocals.localContext
                val context = composer.consume(contextLocal) as Context
                val applicationContext = context.applicationContext
                var logsHolder = composer.rememberedValue()
                val empty = ComposerConsts.EMPTY
                if (logsHolder === empty) {
                    // The logs holder is created once for this slot and survives recompositions;
                    // the refresh, clear, share, entry and result callbacks all receive this same
                    // holder.
                    logsHolder = StateHelpers.mutableState(emptyList<Any?>())
                    composer.updateRememberedValue(logsHolder)
                }
                val logs = logsHolder as MutableStateHolder
                var scopeHolder = composer.rememberedValue()
                if (scopeHolder === empty) {
                    scopeHolder = Effects.compositionScope(composer)
                    composer.updateRememberedValue(scopeHolder)
                }
                val scope = scopeHolder as Scope
                val stateBits = dirty and 0xe
                // The derived scroll flags are recreated when this check reports a logState
                // change, either through a renewed composer.changed call guarded by stateBits or
                // when dirty and 6 equals 4, the value added above when logState had changed.
                val stateChanged = if ((stateBits xor 6) > 4 && composer.changed(logState) || (dirty and 6) == 4) 1 else 0
                var flagsHolder = composer.rememberedValue()
                if (stateChanged != 0 || flagsHolder === empty) {
                    flagsHolder = DerivedStates.derivedOf(ScrollFlagsProvider(logState, 2.toByte()))
                    composer.updateRememberedValue(flagsHolder)
                }
                val scrollFlags = flagsHolder as StateValue
                var visibleHolder = composer.rememberedValue()
                if (visibleHolder === empty) {
                    // Scroll buttons start hidden; the effect below receives this state together
                    // with logState and the derived flags.
                    visibleHolder = StateHelpers.mutableState(java.lang.Boolean.FALSE)
                    composer.updateRememberedValue(visibleHolder)
                }
                val buttonsVisible: StateValue = visibleHolder as MutableStateHolder
                val canScrollKey = (scrollFlags.value as ScrollFlags).canScroll
                val effectChanged = composer.changed(scrollFlags) or (stateBits == 4)
                var visibilityEffect = composer.rememberedValue()
                if (effectChanged || visibilityEffect === empty) {
                    visibilityEffect = EffectBlock(logState, scrollFlags, buttonsVisible, null, 9.toByte())
                    composer.updateRememberedValue(visibilityEffect)
                }
                // The visibility effect is keyed on logState and the current canScroll value.
                Effects.launchedEffectWithKeys(logState, canScrollKey, visibilityEffect as Block2, composer)
                val shareTitle = Strings.stringResource(R.string.TopBar_ShareLogs, composer)
                val contract = TaggedObject(6.toByte())
                val contextChanged = composer.changedInstance(context)
                var onResult = composer.rememberedValue()
                if (contextChanged || onResult === empty) {
                    onResult = SaveLogsResultCallback(context, logs, 10.toByte())
                    composer.updateRememberedValue(onResult)
                }
                val resultCallback = onResult as Callback1
                StateHelpers.rememberUpdated(contract, composer)
                val currentCallback = StateHelpers.rememberUpdated(resultCallback, composer)
                val noInputs = arrayOfNulls<Any>(0)
                var keyFactory = composer.rememberedValue()
                if (keyFactory === empty) {
                    keyFactory = KeyFactory(1.toByte())
                    composer.updateRememberedValue(keyFactory)
                }
                // The launcher key comes from rememberSaveable with no inputs and KeyFactory as
                // initializer, so it is generated once and then kept rather than regenerated on
                // each pass.
                val key = SaveableHelpers.rememberSaveable(
                    Arrays.copyOf(noInputs, 0), Decorations.autoSaver, keyFactory as Action, composer, 3456,
                ) as String
                // A registry owner from the composition local wins; otherwise the context chain is
                // searched. Each branch opens a replace group with its own key, and both are
                // closed by the shared end(false).
                var registryOwner = composer.consume(ActivityLocals.localActivityResultRegistryOwner) as ActivityResultRegistryOwner?
                if (registryOwner == null) {
                    composer.startReplaceGroup(1213380307)
                    // walk up the context wrappers until one owns a result registry
                    var current: Context? = composer.consume(contextLocal) as Context
                    while (true) {
                        if (current is ContextWrapper) {
                            if (current !is ActivityResultRegistryOwner) {
                                current = current.baseContext
                                continue
                            }
                        } else {
                            // A context that is not a ContextWrapper ends the search with null,
                            // even if that context implements ActivityResultRegistryOwner itself.
                            current = null
                        }
                        registryOwner = current as ActivityResultRegistryOwner?
                        break
                    }
                } else {
                    composer.startReplaceGroup(1213379439)
                }
                composer.end(false)
                // Without any registry owner the failure is reported through checkFailed and the
                // function returns.
                if (registryOwner == null) {
                    ErrorLog.checkFailed("No ActivityResultRegistryOwner was provided via LocalActivityResultRegistryOwner")
                    return
                }
                // An owner found either way is cast to ComponentHostActivity to reach its
                // activityResultRegistry.
                val registry = (registryOwner as ComponentHostActivity).activityResultRegistry
                var holderValue = composer.rememberedValue()
                if (holderValue === empty) {
                    holderValue = LauncherHolder()
                    composer.updateRememberedValue(holderValue)
                }
                val holder = holderValue as LauncherHolder
                var launcherValue = composer.rememberedValue()
                if (launcherValue === empty) {
                    // Holder and launcher are each remembered once; the launcher is built around
                    // the holder that the registration callback below also receives.
                    launcherValue = ManagedLauncher(holder)
                    composer.updateRememberedValue(launcherValue)
                }
                val launcher = launcherValue as ManagedLauncher
                // Registration is rebuilt when the holder, registry, key, contract or up-to-date
                // callback changes; or does not short-circuit, so all five changed calls run every
                // pass.
                val registerChanged = composer.changedInstance(holder) or composer.changedInstance(registry) or
                    composer.changed(key) or composer.changedInstance(contract) or composer.changed(currentCallback)
                var register = composer.rememberedValue()
                if (registerChanged || register === empty) {
                    register = RegisterEffect(holder, registry, key, contract, currentCallback, 0.toByte())
                    composer.updateRememberedValue(register)
                }
                val registerBlock = register as Callback1
                // The disposable wrapper is rebuilt when the registry, key or contract changes;
                // the three changed calls are evaluated one after another before being combined.
                val registryChanged = composer.changed(registry)
                val keyChanged = composer.changed(key) or registryChanged
                val contractChanged = composer.changed(contract) or keyChanged
                var disposable = composer.rememberedValue()
                if (contractChanged || disposable === empty) {
                    disposable = DisposableBlock(registerBlock)
                    composer.updateRememberedValue(disposable)
                }
                val appContextChanged = composer.changedInstance(applicationContext)
                var loadEffect = composer.rememberedValue()
                if (appContextChanged || loadEffect === empty) {
                    loadEffect = LaunchBlock(applicationContext, logs, null, 0.toByte())
                    composer.updateRememberedValue(loadEffect)
                }
                // The load effect is keyed on Unit, a key that never changes, so
                // recomposition alone does not restart it.
                Effects.launchedEffect(loadEffect as Block2, composer, Unit)
                val columnPolicy = ColumnPolicies.columnMeasurePolicy(Layouts.top, Keys.startAlignment, composer, 0)
                val keyHash = composer.compoundKeyHash.hashCode()
                val localsMap = composer.currentLocalsMap()
                val materialized = ScreenParts.materialize(composer, modifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode()
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = Keys.setMeasurePolicy
                NodeUpdater.set(setMeasurePolicy, composer, columnPolicy)
                val setLocalsMap = Keys.setLocalsMap
                NodeUpdater.set(setLocalsMap, composer, localsMap)
                val setKeyHash = Keys.setCompositeKeyHash
                NodeUpdater.set(setKeyHash, composer, keyHash)
                NodeUpdater.syncCompositeKey(composer)
                val setModifier = Keys.setModifier
                NodeUpdater.set(setModifier, composer, materialized)
                // The row uses space-between arrangement, and the weighted Spacer after the
                // refresh button pushes clear, save and share to the far end.
                val rowArrangement = Layouts.spaceBetween
                val rowModifier = Layouts.paddingAll(Sizes.fillMaxWidth, 4.0f)
                val rowPolicy = RowPolicies.rowMeasurePolicy(rowArrangement, Keys.centerVertically, composer, 6)
                val rowKeyHash = composer.compoundKeyHash.hashCode()
                val rowLocals = composer.currentLocalsMap()
                val rowMaterialized = ScreenParts.materialize(composer, rowModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode()
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(setMeasurePolicy, composer, rowPolicy)
                NodeUpdater.set(setLocalsMap, composer, rowLocals)
                NodeUpdater.set(setKeyHash, composer, rowKeyHash)
                NodeUpdater.syncCompositeKey(composer)
                NodeUpdater.set(setModifier, composer, rowMaterialized)
                val refreshChanged = composer.changedInstance(applicationContext)
                var refresh = composer.rememberedValue()
                if (refreshChanged || refresh === empty) {
                    refresh = ContextLogsAction(applicationContext, logs, 0.toByte())
                    composer.updateRememberedValue(refresh)
                }
                // Refresh and clear use the same ContextLogsAction type, told apart by the byte
                // passed as third argument, and each is remembered against the application context
                // instance.
                ScreenParts.ToolbarIconButton(1572864, UiResources.refreshIcon, refresh as Action, composer, null, null, null, false)
                NodeUpdater.Spacer(composer, WeightModifier(1.0f, true))
                val clearChanged = composer.changedInstance(applicationContext)
                var clear = composer.rememberedValue()
                if (clearChanged || clear === empty) {
                    clear = ContextLogsAction(applicationContext, logs, 1.toByte())
                    composer.updateRememberedValue(clear)
                }
                ScreenParts.ToolbarIconButton(1572864, UiResources.clearIcon, clear as Action, composer, null, null, null, false)
                val launcherChanged = composer.changedInstance(launcher)
                var save = composer.rememberedValue()
                if (launcherChanged || save === empty) {
                    // Save only triggers the remembered launcher, so it is rebuilt when the
                    // launcher instance changes rather than when the logs change.
                    save = SaveLogsAction(launcher, 9.toByte())
                    composer.updateRememberedValue(save)
                }
                ScreenParts.ToolbarIconButton(1572864, UiResources.saveIcon, save as Action, composer, null, null, null, false)
                val shareChanged = composer.changedInstance(applicationContext) or composer.changedInstance(context) or
                    composer.changed(shareTitle)
                var share = composer.rememberedValue()
                if (shareChanged || share === empty) {
                    // Share is rebuilt when either context or the localized title changes and
                    // receives the logs holder, not a snapshot of the list.
                    share = ShareAction(applicationContext, context, shareTitle, logs)
                    composer.updateRememberedValue(share)
                }
                ScreenParts.ToolbarIconButton(1572864, UiResources.shareIcon, share as Action, composer, null, null, null, false)
                composer.end(true)
                // An empty list shows only the message filling the remaining space; otherwise a
                // weighted box holds the list and its overlays. The two branches sit in replace
                // groups with distinct keys.
                if ((logs.value as List<*>).isEmpty()) {
                    composer.startReplaceGroup(-1721945473)
                    TextParts.Text(
                        Strings.stringResource(R.string.LogHistory_Empty, composer),
                        Layouts.paddingAll(Sizes.fillMaxSize, 24.0f),
                        (composer.consume(ColorLocals.localColorScheme) as ColorPalette).onSurfaceVariant,
                        0L, null, 0L, TextAlignSpec(3), 0L, 0, false, 0, 0, null, composer, 48, 261112,
                    )
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(-1721518975)
                    val weight = WeightModifier(1.0f, true)
                    val boxPolicy = BoxPolicies.boxMeasurePolicy(Keys.topStartAlignment, false)
                    val boxKeyHash = composer.compoundKeyHash.hashCode()
                    val boxLocals = composer.currentLocalsMap()
                    val boxMaterialized = ScreenParts.materialize(composer, weight)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    NodeUpdater.set(setMeasurePolicy, composer, boxPolicy)
                    NodeUpdater.set(setLocalsMap, composer, boxLocals)
                    NodeUpdater.set(setKeyHash, composer, boxKeyHash)
                    NodeUpdater.syncCompositeKey(composer)
                    NodeUpdater.set(setModifier, composer, boxMaterialized)
                    val fillMaxSize = Sizes.fillMaxSize
                    var onEntries = composer.rememberedValue()
                    if (onEntries === empty) {
                        // The entry callback is remembered once with no keys and receives the logs
                        // holder.
                        onEntries = LogsCallback(logs, 0.toByte())
                        composer.updateRememberedValue(onEntries)
                    }
                    ScreenParts.LogEntries(
                        fillMaxSize, logState, null, null, null, null, false, null, onEntries as Callback1, composer,
                        ((dirty shl 3) and 0x70) or 0x30000006,
                    )
                    ScreenParts.ScrollIndicator(
                        logState,
                        scrollFlags.value as ScrollFlags,
                        Layouts.paddingWithDefaults(NodeHelpers.alignedBy(Keys.endAlignment).then(Sizes.fillMaxHeight), 8.0f, 1),
                        composer,
                        stateBits,
                    )
                    // Buttons show only while the visibility state is true and the list can
                    // scroll; the up and down enable flags come from the same derived flags.
                    val showButtons = (buttonsVisible.value as Boolean) && (scrollFlags.value as ScrollFlags).canScroll
                    val canScrollUp = (scrollFlags.value as ScrollFlags).canScrollUp
                    val canScrollDown = (scrollFlags.value as ScrollFlags).canScrollDown
                    val upChanged = composer.changedInstance(scope) or (stateBits == 4)
                    var onUp = composer.rememberedValue()
                    if (upChanged || onUp === empty) {
                        // Up and down share the ScrollAction type, selected by 0 or 1, and each is
                        // rebuilt when the scope instance changes or when stateBits is 4.
                        onUp = ScrollAction(scope, logState, 0.toByte())
                        composer.updateRememberedValue(onUp)
                    }
                    val upAction = onUp as Action
                    val downChanged = composer.changedInstance(scope) or (stateBits == 4)
                    var onDown = composer.rememberedValue()
                    if (downChanged || onDown === empty) {
                        onDown = ScrollAction(scope, logState, 1.toByte())
                        composer.updateRememberedValue(onDown)
                    }
                    ScreenParts.ScrollButtons(
                        showButtons, canScrollUp, canScrollDown, upAction, onDown as Action,
                        Layouts.paddingAll(NodeHelpers.alignedBy(Keys.bottomEndAlignment), 16.0f), composer, 0,
                    )
                    // This end(true) closes the box node and the following end(false) its replace
                    // group; the final end(true) below closes the outer column.
                    composer.end(true)
                    composer.end(false)
                }
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.block = ScreenRestart(8.toByte(), changed, logState, modifier)
            }
        }

        /**
         * Builds a name from a fixed prefix, a timestamp and .txt; formatting in Locale.US keeps
         * ASCII digits whatever the device locale, giving eight date digits, a hyphen and six time
         * digits.
         */
        @JvmStatic
        fun logFileName(): String {
            return StringConcat.concat3(
                "FreeUnlock-",
                SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date()),
                ".txt",
            )
        }

        /**
         * Registers a callback built around the logs holder for the logs result on the context's
         * channel before the request is sent to the channel's target, so the listener is already
         * in place when a reply comes back.
         */
        @JvmStatic
        fun requestLogs(context: Context, logs: MutableStateHolder) {
            val channel = ContextChannels.channelFor(context)
            channel.await(ChannelKeys.logsResult, ChannelCallback(LogsCallback(logs, 1.toByte()), 14.toByte()))
            channel.send(channel.target as String, "yuki_logger_in_memory_data_get")
        }

        /**
         * Hosts the pages in a HorizontalPager driven by pagerState and the given modifier, with
         * PageBody rendering each page from pages, state and logState. Each of the five arguments
         * adds one of two values to dirty depending on whether the composer reports a change,
         * which shouldExecute uses to decide whether to skip the body.
         */
        @JvmStatic
        fun PagerContent(
            state: SystemStatusState,
            pages: List<*>,
            pagerState: PagerStateHolder,
            logState: LogListState,
            modifier: UiModifier,
            composer: UiComposer,
            changed: Int,
        ) {
            composer.startRestartGroup(1586472146)
            val dirty = changed or (if (composer.changedInstance(state)) 4 else 2) or
                (if (composer.changed(pages)) 32 else 16) or
                (if (composer.changed(pagerState)) 256 else 128) or
                (if (composer.changed(logState)) 2048 else 1024) or
                (if (composer.changed(modifier)) 16384 else 8192)
            if (composer.shouldExecute(dirty and 1, (dirty and 0x2493) != 9362)) {
                PagerParts.HorizontalPager(
                    pagerState, modifier, null, null, 1, null, null, false, null, null, null,
                    UiResources.composableLambda(-589233709, PageBody(pages, state, logState), composer), composer,
                    ((dirty shr 6) and 0xe) or 0x6000 or ((dirty shr 9) and 0x70),
                )
            } else {
                composer.skipToGroupEnd()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.block = PagerContentRestart(state, pages, pagerState, logState, modifier, changed)
            }
        }

        /**
         * Root screen: it remembers the current page (saveable), the log list state, a composition
         * scope and one SystemStatusState, derives the page list from the module status, starts
         * the effects that feed the state, and renders everything inside AppTheme through
         * MainScaffold. The page list and the pager state are both keyed on the same active flag,
         * so they are rebuilt together.
         */
        @JvmStatic
        fun MainScreen(changed: Int, composer: UiComposer) {
            composer.startRestartGroup(1538535752)
            // With no arguments other than changed, shouldExecute is asked with changed != 0 as
            // its condition.
            if (composer.shouldExecute(changed and 1, changed != 0)) {
                val noInputs = arrayOfNulls<Any>(0)
                var pageFactory = composer.rememberedValue()
                val empty = ComposerConsts.EMPTY
                if (pageFactory === empty) {
                    pageFactory = PageStateFactory(23.toByte())
                    composer.updateRememberedValue(pageFactory)
                }
                val currentPage = SaveableHelpers.rememberSaveable(
                    Arrays.copyOf(noInputs, 0), Decorations.autoSaver, pageFactory as Action, composer, 3456,
                ) as MutableStateHolder
                val logState = LogStates.rememberLogListState(composer)
                var scopeHolder = composer.rememberedValue()
                if (scopeHolder === empty) {
                    scopeHolder = Effects.compositionScope(composer)
                    composer.updateRememberedValue(scopeHolder)
                }
                val scope = scopeHolder as Scope
                var stateHolder = composer.rememberedValue()
                if (stateHolder === empty) {
                    // Created once and never rebuilt, so the effects and children all see one
                    // SystemStatusState for the life of this slot.
                    stateHolder = SystemStatusState()
                    composer.updateRememberedValue(stateHolder)
                }
                val state = stateHolder as SystemStatusState
                val applicationContext = (composer.consume(AndroidLocals.localContext) as Context).applicationContext
                // An unknown module status (null) counts as inactive here.
                val active = state.isModuleActive() == true
                val activeChanged = composer.changedBoolean(active)
                var pagesHolder = composer.rememberedValue()
                if (activeChanged || pagesHolder === empty) {
                    val entries = Page.allPages
                    val list = ArrayList<Any?>()
                    pagesHolder = list
                    val iterator = EntryIterator(entries, 0.toByte())
                    // the log history page is only offered while the module is active
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        // Example: with active false the list holds every page except LogHistory,
                        // in Page.allPages order.
                        if (next == Page.LogHistory && !active) {
                            continue
                        }
                        list.add(next)
                    }
                    composer.updateRememberedValue(pagesHolder)
                }
                val pages = pagesHolder as List<Any?>
                val firstChanged = composer.changedInstance(state) or composer.changedInstance(applicationContext)
                var stateEffect = composer.rememberedValue()
                if (firstChanged || stateEffect === empty) {
                    stateEffect = AppStateEffect(state, applicationContext, 0.toByte())
                    composer.updateRememberedValue(stateEffect)
                }
                val unit = Unit
                // The first disposable effect is keyed on Unit and the second on the
                // application context; both receive the state and the context, through different
                // constructors.
                Effects.disposableEffect(unit, stateEffect as Callback1, composer)
                val secondChanged = composer.changedInstance(applicationContext) or composer.changedInstance(state)
                var contextEffect = composer.rememberedValue()
                if (secondChanged || contextEffect === empty) {
                    contextEffect = AppStateEffect(applicationContext, state)
                    composer.updateRememberedValue(contextEffect)
                }
                Effects.disposableEffect(applicationContext, contextEffect as Callback1, composer)
                val thirdChanged = composer.changedInstance(state) or composer.changedInstance(applicationContext)
                var launchEffect = composer.rememberedValue()
                if (thirdChanged || launchEffect === empty) {
                    launchEffect = LaunchBlock(state, applicationContext, null)
                    composer.updateRememberedValue(launchEffect)
                }
                // This launched effect has a constant key, so no key change ever restarts it.
                Effects.launchedEffect(launchEffect as Block2, composer, unit)
                val activeKey = state.isModuleActive()
                val pageChanged = composer.changedInstance(state) or composer.changed(currentPage)
                var pageEffect = composer.rememberedValue()
                if (pageChanged || pageEffect === empty) {
                    pageEffect = LaunchBlock(state, currentPage, null, 2.toByte())
                    composer.updateRememberedValue(pageEffect)
                }
                // Keyed on the raw tri-state status, so any move between true, false and null
                // counts as a new key; the effect receives the current-page holder.
                Effects.launchedEffect(pageEffect as Block2, composer, activeKey)
                val pagerChanged = composer.changedBoolean(active)
                var pagerHolder = composer.rememberedValue()
                if (pagerChanged || pagerHolder === empty) {
                    // Initial pager index: the saved page if the filtered list still holds it,
                    // else Home. Example: LogHistory saved while the module is inactive falls back
                    // to Home's index.
                    val index = pages.indexOf(
                        if (pages.contains(currentPage.value)) currentPage.value as Page else Page.Home,
                    )
                    val pageCount = PageCountProvider(pages, 1.toByte())
                    val created = DefaultPagerState(index, 0.0f, pageCount)
                    composer.updateRememberedValue(created)
                    pagerHolder = created
                }
                val pagerState = pagerHolder as PagerStateHolder
                val syncChanged = composer.changed(pagerState) or composer.changedInstance(pages) or composer.changed(currentPage)
                var syncEffect = composer.rememberedValue()
                if (syncChanged || syncEffect === empty) {
                    syncEffect = EffectBlock(pagerState, pages, currentPage, null, 10.toByte())
                    composer.updateRememberedValue(syncEffect)
                }
                // The sync effect receives the pager state, the page list and the current-page
                // holder, and is keyed on the pager state and list instances.
                Effects.launchedEffectWithKeys(pagerState, pages, syncEffect as Block2, composer)
                // The same fallback as the pager index decides which page MainScaffold receives as
                // selected.
                val selected = if (pages.contains(currentPage.value)) currentPage.value as Page else Page.Home
                ThemeParts.AppTheme(
                    false, false,
                    UiResources.composableLambda(
                        -60848676,
                        MainScaffold(selected, state, pages, currentPage, scope, pagerState, logState),
                        composer,
                    ),
                    composer, 384,
                )
            } else {
                composer.skipToGroupEnd()
            }
            val restartScope = composer.endRestartGroup()
            if (restartScope != null) {
                restartScope.block = MainScreenRestart(changed)
            }
        }

        /**
         * Returns the composition when it is non-null; a null argument is passed on to
         * ComposeErrors.runtimeError with the message "Inconsistent composition".
         */
        @JvmStatic
        fun requireComposition(composition: CompositionRef?): CompositionRef? {
            var result = composition
            if (result == null) {
                result = null
            }
            if (result != null) {
                return result
            }
            ComposeErrors.runtimeError("Inconsistent composition")
            ErrorLog.unreachable()
            return null
        }

        /**
         * Finds the handle controller stored among the view model's closeables under a fixed tag
         * and, if present and not yet attached, attaches it to the registry and lifecycle. The
         * closeables map is read while holding impl.lock.
         */
        @JvmStatic
        fun attachHandleController(viewModel: Model, registry: StateRegistry, lifecycle: LifecycleImpl) {
            val impl = viewModel.impl
            val closeable = synchronized(impl.lock) {
                impl.closeables.get("androidx.lifecycle.savedstate.vm.tag")
            }
            val controller = closeable as HandleController?
            if (controller != null && !controller.attached) {
                controller.attach(registry, lifecycle)
                val current = lifecycle.state
                // States other than INITIALIZED that rank below STARTED only get a
                // RecreatorObserver added to the lifecycle; INITIALIZED and anything from STARTED
                // on call runOnNextRecreation at once.
                if (current != Lifecycle.State.INITIALIZED && current.compareTo(Lifecycle.State.STARTED) < 0) {
                    lifecycle.addObserver(RecreatorObserver(lifecycle, registry, 1.toByte()))
                    return
                }
                registry.runOnNextRecreation()
            }
        }

        @JvmStatic
        fun background(modifier: UiModifier, color: Long, shape: ShapeSpec): UiModifier {
            // Chains a BackgroundElement carrying the colour and shape onto the modifier.
            return modifier.then(BackgroundElement(color, shape))
        }

        /**
         * Asks the nearest ancestor ScrollParentNode to bring this node into view, passing the
         * node's coordinates and a BoundAction over rectSource and those coordinates. An
         * unattached node, or one without such an ancestor, returns Unit without
         * doing anything; if the parent suspends, the suspension marker is returned instead.
         */
        @JvmStatic
        fun bringIntoViewByParent(node: DelegatableRef, rectSource: RectSource, frame: Resumable): Any? {
            if (node.node.isAttached) {
                val current = node
                if (!current.node.isAttached) {
                    LayoutErrors.illegalState("visitAncestors called on an unattached node")
                }
                // The search starts at the node's parent inside its own layout node's chain, then
                // moves outward one layout node at a time, each time starting at the tail of that
                // node's chain.
                var ancestor: ModifierNodeImpl? = current.node.parent
                var layoutNode = NodeHelpers.layoutNodeOf(node)
                var found: ModifierNodeImpl? = null
                // search the ancestors, layout node by layout node, for the nearest scroll parent
                search@ while (layoutNode != null) {
                    // A layout node whose chain head lacks the bringIntoViewKind bit in its aggregate
                    // child kinds is skipped whole, without walking its modifier nodes.
                    if ((layoutNode.nodeChain.head.aggregateChildKindSet and NodeHelpers.bringIntoViewKind) != 0) {
                        while (ancestor != null) {
                            if ((ancestor.kindSet and NodeHelpers.bringIntoViewKind) != 0) {
                                var candidate: ModifierNodeImpl? = ancestor
                                var stack: NodeStack? = null
                                while (candidate != null) {
                                    if (candidate is ScrollParentNode) {
                                        found = candidate
                                        break@search
                                    }
                                    // Delegating nodes are searched through their delegates: a
                                    // single matching delegate is followed directly with no stack,
                                    // while two or more are all pushed onto a NodeStack created
                                    // with room for 16 and popped one by one.
                                    if ((candidate.kindSet and NodeHelpers.bringIntoViewKind) != 0 && candidate is DelegatingNodeImpl) {
                                        var child = candidate.delegate
                                        var count = 0
                                        while (child != null) {
                                            if ((child.kindSet and NodeHelpers.bringIntoViewKind) != 0) {
                                                if (++count == 1) {
                                                    candidate = child
                                                } else {
                                                    if (stack == null) {
                                                        stack = NodeStack(arrayOfNulls<ModifierNodeImpl>(16))
                                                    }
                                                    if (candidate != null) {
                                                        stack.add(candidate)
                                                        candidate = null
                                                    }
                                                    stack.add(child)
                                                }
                                            }
                                            child = child.child
                                        }
                                        // A count of 1 means candidate now points at the lone
                                        // delegate, so the loop examines it next; counts of 0 or
                                        // more than 1 pop the next node from the stack.
                                        if (count == 1) {
                                            continue
                                        }
                                    }
                                    candidate = NodeHelpers.popNode(stack)
                                }
                            }
                            ancestor = ancestor.parent
                        }
                    }
                    layoutNode = layoutNode.parentLayoutNode()
                    ancestor = layoutNode?.nodeChain?.tail
                }
                val parentNode = found as ScrollParentNode?
                if (parentNode != null) {
                    val coordinates = NodeHelpers.coordinatesOf(node)
                    val result = parentNode.bringChildIntoView(
                        coordinates,
                        BoundAction(rectSource, coordinates, 4.toByte()),
                        frame,
                    )
                    if (result === CoroutineMarkers.COROUTINE_SUSPENDED) {
                        return result
                    }
                }
            }
            return Unit
        }

        @JvmStatic
        fun cancelScope(scope: Scope, cause: CancellationException?) {
            // Cancels the job found in the scope's context with the given cause; a scope without a
            // job is reported through failWith together with the scope. Scopes from scopeOf always
            // carry a job.
            val job = scope.scopeContext().get(Keys.jobKey) as JobHandle?
            if (job != null) {
                job.cancel(cause)
                return
            }
            ErrorLog.failWith(scope, "Scope cannot be cancelled because it does not have a job: ")
        }

        @JvmStatic
        fun runScoped(block: Block2, continuation: Resumable): Any? {
            // The ScopedCoroutine shares the continuation's context and is passed both as receiver
            // and as completion; startUndispatched's result is returned as is.
            val coroutine = ScopedCoroutine(continuation, continuation.context())
            return ResultHelpers.startUndispatched(coroutine, coroutine, block)
        }

        @JvmStatic
        fun loadClass(name: String, loader: ClassLoader?): Class<*> {
            // initialize = false means static initializers do not run at lookup, and a null loader
            // falls back to the class loader of KotlinHelpers.
            return Class.forName(name, false, loader ?: KotlinHelpers::class.java.classLoader)
        }

        /**
         * Blocks that already are BaseResumable create their own coroutine from completion and
         * receiver; other blocks are wrapped as in runWrapped, with the restricted form used only
         * when the context is exactly EmptyContext.INSTANCE.
         */
        @JvmStatic
        fun createCoroutine(receiver: Resumable, completion: Resumable, block: Block2): Resumable {
            if (block is BaseResumable) {
                return block.create(completion, receiver)
            }
            val context = completion.context()
            if (context === EmptyContext.INSTANCE) {
                return RestrictedLambdaResumable(completion, receiver, block)
            }
            return ContextLambdaResumable(completion, context, block, receiver)
        }

        /**
         * Picks and calls a declared constructor of type that fits args, preferring a cached
         * choice. Non-empty args that are all null are refused through failWith. Matching runs a
         * strict pass and then a lenient one; in the first pass that finds matches exactly one
         * most specific candidate must remain, or an IllegalArgumentException lists the matches.
         * If neither pass matches, NoSuchMethodError is thrown. The winner is cached, made
         * accessible and invoked with a copy of args.
         */
        @JvmStatic
        fun newInstance(type: Class<*>, args: Array<Any?>): Any? {
            val length = args.size
            if (length != 0) {
                var anyNonNull = false
                for (arg in args) {
                    if (arg != null) {
                        anyNonNull = true
                        break
                    }
                }
                if (!anyNonNull) {
                    ErrorLog.failWith(type, "Not allowed to create an instance with all null arguments for ")
                    return null
                }
            }
            // ArgumentsKey is the second-level cache key under the type, and both cache reads and
            // writes synchronize on ConstructorCache.cache.
            val key = ArgumentsKey(args)
            val cache = ConstructorCache.cache
            val entry = synchronized(cache) {
                val byKey = cache.get(type) as Map<*, *>?
                if (byKey != null) byKey.get(key) as CachedConstructor? else null
            }
            var constructor: Constructor<*>? = null
            if (entry != null) {
                val check = ArgumentCheck(args, 18.toByte())
                // The cached constructor is held weakly; if it was collected it is looked up again
                // by its stored index, but only while the type still declares the same number of
                // constructors, and it is kept only if ArgumentCheck still accepts it for these
                // args. Any mismatch falls through to a full search.
                constructor = entry.constructorRef.get() as Constructor<*>?
                if (constructor == null) {
                    val all = type.declaredConstructors
                    val declaredConstructors = if (all.size != entry.constructorCount) null else all
                    if (declaredConstructors != null) {
                        constructor = declaredConstructors.getOrNull(entry.index) as Constructor<*>?
                        if (constructor != null) {
                            if (!(check.test(constructor) as Boolean)) {
                                constructor = null
                            }
                            if (constructor != null) {
                                entry.constructorRef = WeakReference(constructor)
                            } else {
                                constructor = null
                            }
                        } else {
                            constructor = null
                        }
                    } else {
                        constructor = null
                    }
                }
            }
            if (constructor == null) {
                // Full search: every declared constructor keeps its position as its index, but
                // only usable ones with exactly args.size parameters become candidates, each
                // paired with its parameter types.
                val declaredConstructors = type.declaredConstructors
                val candidates = ArrayList<Any?>()
                var index = 0
                var position = 0
                while (position < declaredConstructors.size) {
                    val nextIndex = index + 1
                    if (index < 0) {
                        KotlinHelpers.throwIndexOverflow()
                        throw NullPointerException()
                    }
                    val nextPosition = position + 1
                    val candidateConstructor: Constructor<*>
                    try {
                        candidateConstructor = declaredConstructors[position]
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        ErrorLog.indexFailed(e.message)
                        return null
                    }
                    val indexed = IndexedConstructor(index, candidateConstructor)
                    val types = candidateConstructor.parameterTypes
                    val parameterTypes =
                        if (!AccessHelpers.isUsable(candidateConstructor) || types.size != args.size) null else types
                    val pair = if (parameterTypes != null) Pair(indexed, parameterTypes) else null
                    if (pair != null) {
                        candidates.add(pair)
                    }
                    index = nextIndex
                    position = nextPosition
                }
                // first pass matches strictly, the second allows lenient conversions
                val strictness = booleanArrayOf(false, true)
                var chosen: IndexedConstructor? = null
                var pass = 0
                passes@ while (pass < 2) {
                    val lenient = strictness[pass]
                    val matching = ArrayList<Any?>()
                    val candidateCount = candidates.size
                    var candidatePosition = 0
                    while (candidatePosition < candidateCount) {
                        val candidate = candidates.get(candidatePosition)
                        candidatePosition++
                        val types = (candidate as Pair<*, *>).second as Array<Class<*>>
                        val last = types.size - 1
                        val range: IntProgressionSpec = IntRangeSpec(0, last, 1)
                        var matches = true
                        if (range !is Collection<*> || !range.isEmpty()) {
                            val iterator = range.iterator()
                            while (true) {
                                val progression = iterator as ProgressionIterator
                                if (!progression.hasMore) {
                                    break
                                }
                                val nextInt = progression.nextInt()
                                // A candidate matches when ConstructorCache.accepts approves every
                                // argument for its parameter type under the current strictness;
                                // the first rejection stops checking that candidate.
                                if (!ConstructorCache.accepts(types[nextInt], args[nextInt], lenient)) {
                                    matches = false
                                    break
                                }
                            }
                        }
                        if (matches) {
                            matching.add(candidate)
                        }
                    }
                    if (!matching.isEmpty()) {
                        // keep only the candidates whose parameters are the most specific
                        val best = ArrayList<Any?>()
                        val matchCount = matching.size
                        var outerPosition = 0
                        outer@ while (outerPosition < matchCount) {
                            val candidate = matching.get(outerPosition)
                            outerPosition++
                            val types = (candidate as Pair<*, *>).second as Array<Class<*>>
                            if (!matching.isEmpty()) {
                                val otherCount = matching.size
                                var innerPosition = 0
                                inner@ while (innerPosition < otherCount) {
                                    val other = matching.get(innerPosition)
                                    innerPosition++
                                    val otherTypes = (other as Pair<*, *>).second as Array<Class<*>>
                                    // A match survives only if, against every other match, each of
                                    // its parameters is assignable to the other's parameter at the
                                    // same position; one failing parameter drops it. The identity
                                    // check skips comparing a match with itself. Example: with
                                    // matches (String) and (CharSequence), String is assignable to
                                    // CharSequence so (String) stays, while CharSequence is not
                                    // assignable to String so (CharSequence) is dropped.
                                    if (types !== otherTypes) {
                                        val last = types.size - 1
                                        val range: IntProgressionSpec = IntRangeSpec(0, last, 1)
                                        if (range !is Collection<*> || !range.isEmpty()) {
                                            val iterator = range.iterator()
                                            var assignable: Boolean
                                            do {
                                                val progression = iterator as ProgressionIterator
                                                if (!progression.hasMore) {
                                                    continue@inner
                                                }
                                                val nextInt = progression.nextInt()
                                                val mine = types[nextInt]
                                                val theirs = otherTypes[nextInt]
                                                // Primitive pairs count as assignable when equal or
                                                // when the wideningConversions entry for this
                                                // parameter's type contains the other; a primitive
                                                // against a reference type is checked through its
                                                // boxed type, and a reference type never counts as
                                                // assignable to a primitive.
                                                assignable = if (mine.isPrimitive && theirs.isPrimitive) {
                                                    if (mine == theirs) {
                                                        true
                                                    } else {
                                                        val widening = ConstructorCache.wideningConversions.get(mine)
                                                        widening != null && widening.contains(theirs)
                                                    }
                                                } else if (mine.isPrimitive) {
                                                    theirs.isAssignableFrom(mine.kotlin.javaObjectType)
                                                } else if (!theirs.isPrimitive) {
                                                    theirs.isAssignableFrom(mine)
                                                } else {
                                                    false
                                                }
                                            } while (assignable)
                                            continue@outer
                                        }
                                    }
                                }
                            }
                            best.add(candidate)
                        }
                        // Zero or several survivors end in the ambiguity error without trying the
                        // lenient pass; the lenient pass runs only when the strict one matched
                        // nothing.
                        val single = (if (best.size == 1) best.get(0) else null) as Pair<*, *>?
                        if (single != null) {
                            chosen = single.first as IndexedConstructor?
                            if (chosen != null) {
                                break@passes
                            }
                        }
                        val joined = args.joinToString()
                        // The argument text reads "(empty)" when the joined arguments are blank,
                        // so the message never ends in nothing.
                        val shown = if (joined.isBlank()) "(empty)" else joined
                        val candidateText = matching.joinToString(transform = CandidateFormatter(9.toByte()))
                        val message = "Ambiguous constructors for " + type + " with arguments: " + shown + ", candidates: " +
                            candidateText
                        throw IllegalArgumentException(message)
                    }
                    pass++
                    chosen = null
                }
                if (chosen == null) {
                    constructor = null
                } else {
                    // The cache entry records the constructor's position and the total number of
                    // declared constructors, which the weak-reference recovery above checks before
                    // trusting that position.
                    val cachedIndex = chosen.index
                    constructor = chosen.constructor as Constructor<*>
                    val storeCache = ConstructorCache.cache
                    synchronized(storeCache) {
                        var byType = storeCache.get(type)
                        if (byType == null) {
                            byType = HashMap<Any?, Any?>()
                            storeCache.put(type, byType)
                        }
                        val byKey = byType as MutableMap<Any?, Any?>
                        val constructorCount = declaredConstructors.size
                        byKey.put(key, CachedConstructor(cachedIndex, constructorCount, constructor))
                    }
                }
            }
            if (constructor == null) {
                val joined = args.joinToString()
                val shown = if (joined.isBlank()) "(empty)" else joined
                val message = "Could not find a suitable constructor for " + type + " with arguments: " + shown
                throw NoSuchMethodError(message)
            }
            // The constructor is invoked only after makeAccessible succeeds; exceptions thrown
            // inside the constructor reach the caller wrapped in InvocationTargetException, as
            // Constructor.newInstance does.
            if (AccessHelpers.makeAccessible(constructor)) {
                val created = constructor.newInstance(*Arrays.copyOf(args, args.size))
                return created
            }
            ErrorLog.failWithValue(
                "Failed to make the constructor \"",
                constructor,
                "\" accessible. Please check if the constructor is accessible or if the security manager allows it.",
            )
            return null
        }

        @JvmStatic
        fun findClass(name: String, loader: ClassLoader?): Class<*>? {
            // Same lookup as loadClass, but any Throwable, linkage errors included, yields null
            // instead of propagating.
            val result: Any = try {
                loadClass(name, loader)
            } catch (e: Throwable) {
                FailureBox(e)
            }
            return (if (result is FailureBox) null else result) as Class<*>?
        }

        /**
         * Returns the SavedStateHandle for the view model key in extras, creating it on the first
         * request. The registry owner, store owner and view model key must all be present, and the
         * registry must hold a HandlesProvider; each missing piece is reported with its own
         * message and yields null.
         */
        @JvmStatic
        fun createSavedStateHandle(extras: MutableExtras): SavedStateHandle? {
            val map = extras.map
            val registryOwner = map.get(savedStateRegistryOwnerKey) as SavedStateRegistryOwner?
            var restored: Bundle? = null
            if (registryOwner != null) {
                val storeOwner = map.get(viewModelStoreOwnerKey) as ViewModelStoreOwner?
                if (storeOwner != null) {
                    val defaultArgs = map.get(savedStateArgsKey) as Bundle?
                    val key = map.get(UiResources.viewModelKey) as String?
                    if (key != null) {
                        val provider = registryOwner.savedStateRegistry()
                            .getSavedStateProvider("androidx.lifecycle.internal.SavedStateHandlesProvider")
                        val handlesProvider = provider as? HandlesProvider
                        if (handlesProvider != null) {
                            // Handles are kept per key in the HandlesViewModel of the store owner,
                            // so a second request with the same key returns the existing handle.
                            val handles = obtainSavedStateViewModel(storeOwner).handles
                            val existing = handles.get(key)
                            if (existing == null) {
                                // On first creation the provider's restored state is read and the
                                // bundle for this key is taken out of it, as an empty bundle when
                                // the key maps to null; once no keys remain, the restored state is
                                // dropped, so each key is restored at most once.
                                handlesProvider.restoreState()
                                val state = handlesProvider.restoredState
                                if (state != null && state.containsKey(key)) {
                                    restored = state.getBundle(key)
                                    if (restored == null) {
                                        restored = NodeHelpers.bundleOf(*Arrays.copyOf(emptyArray<Pair<Any?, Any?>>(), 0))
                                    }
                                    state.remove(key)
                                    if (state.isEmpty) {
                                        handlesProvider.restoredState = null
                                    }
                                }
                                // HandleFactory receives null for restored when nothing was saved
                                // under the key, plus the intent extras as defaults.
                                val created = HandleFactory.create(restored, defaultArgs)
                                handles.put(key, created)
                                return created
                            }
                            return existing
                        }
                        ErrorLog.checkFailed("enableSavedStateHandles() wasn't called prior to createSavedStateHandle() call")
                        return null
                    }
                    ErrorLog.requireFailed("CreationExtras must have a value by `VIEW_MODEL_KEY`")
                    return null
                }
                ErrorLog.requireFailed("CreationExtras must have a value by `VIEW_MODEL_STORE_OWNER_KEY`")
                return null
            }
            ErrorLog.requireFailed("CreationExtras must have a value by `SAVED_STATE_REGISTRY_OWNER_KEY`")
            return null
        }

        /**
         * Emits each element received from the channel to the collector. When consume is true the
         * channel is cancelled afterwards, with null on normal completion or with the failure on
         * error; a failure that is not already a CancellationException is wrapped in one naming
         * the consumer failure, with the original as its cause. The failure is always rethrown,
         * and with consume false the channel is left as it is.
         */
        @JvmStatic
        suspend fun emitAllFrom(collector: FlowCollector<Any?>, channel: ReceiveChannel<Any?>, consume: Boolean) {
            try {
                val iterator = channel.iterator()
                while (iterator.hasNext()) {
                    collector.emit(iterator.next())
                }
            } catch (failure: Throwable) {
                if (consume) {
                    var cause = failure as? CancellationException
                    if (cause == null) {
                        cause = CancellationException("Channel was consumed, consumer had failed")
                        cause.initCause(failure)
                    }
                    channel.cancel(cause)
                }
                throw failure
            }
            if (consume) {
                channel.cancel(null)
            }
        }

        /** Before API 29 the hidden reorder barrier methods are reached through reflection. */
        @JvmStatic
        fun enableZ(canvas: Canvas, enable: Boolean) {
            val sdk = Build.VERSION.SDK_INT
            // API 29 and later use the public Canvas methods. Earlier levels look the barrier
            // methods up once, then invoke the reorder barrier to enable and the inorder barrier
            // to disable; a method that was not found is simply not called.
            if (sdk >= 29) {
                if (enable) {
                    canvas.enableZ()
                    return
                }
                canvas.disableZ()
                return
            }
            if (!barrierMethodsLoaded) {
                try {
                    // On API 28 getDeclaredMethod is itself obtained and invoked reflectively to
                    // fetch the two methods, while lower levels call getDeclaredMethod directly.
                    if (sdk == 28) {
                        val getDeclaredMethod = Class::class.java
                            .getDeclaredMethod("getDeclaredMethod", String::class.java, arrayOf<Class<*>>().javaClass)
                        reorderBarrierMethod =
                            getDeclaredMethod.invoke(Canvas::class.java, "insertReorderBarrier", arrayOf<Class<*>>()) as Method?
                        inorderBarrierMethod =
                            getDeclaredMethod.invoke(Canvas::class.java, "insertInorderBarrier", arrayOf<Class<*>>()) as Method?
                    } else {
                        reorderBarrierMethod = Canvas::class.java.getDeclaredMethod("insertReorderBarrier")
                        inorderBarrierMethod = Canvas::class.java.getDeclaredMethod("insertInorderBarrier")
                    }
                    val reorder: AccessibleObject? = reorderBarrierMethod
                    if (reorder != null) {
                        reorder.isAccessible = true
                    }
                    val inorder: AccessibleObject? = inorderBarrierMethod
                    if (inorder != null) {
                        inorder.isAccessible = true
                    }
                } catch (e: IllegalAccessException) {
                    // the barriers are skipped when they can't be reached
                } catch (e: InvocationTargetException) {
                } catch (e: NoSuchMethodException) {
                }
                // Only the three caught exception types reach this line; any other exception
                // escapes before the flag is set, so the next call repeats the lookup.
                barrierMethodsLoaded = true
            }
            // Failures of these two kinds while invoking a barrier are swallowed, so no error
            // reaches the caller.
            try {
                if (enable) {
                    val reorder = reorderBarrierMethod
                    if (reorder != null) {
                        reorder.invoke(canvas)
                    }
                }
                if (!enable) {
                    val inorder = inorderBarrierMethod
                    if (inorder != null) {
                        inorder.invoke(canvas)
                    }
                }
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            }
        }

        /** Maps a weight and a style to a typeface style: 0 normal, 1 bold, 2 italic, 3 both. */
        @JvmStatic
        fun typefaceStyle(weight: FontWeightSpec, style: Int): Int {
            val bold = FontWeightSpec.BOLD
            // A weight counts as bold from BOLD's weight value upward, and only style 1 counts as
            // italic. Example: a weight equal to BOLD with style 1 gives 3, the same weight with
            // style 0 gives 1.
            val isBold = if (weight.weightValue.compareTo(bold.weightValue) >= 0) 1 else 0
            val isItalic = if (style == 1) 1 else 0
            if (isItalic != 0 && isBold != 0) {
                return 3
            }
            if (isBold != 0) {
                return 1
            }
            if (isItalic != 0) {
                return 2
            }
            return 0
        }

        /**
         * Returns the cached icon when there is one; otherwise builds a vector named "commit" from
         * one path of two closed subpaths filled with ColorValues.defaultFill, caches it and
         * returns it.
         */
        @JvmStatic
        @JvmName("getCommitIcon")
        fun commitIcon(): VectorImage {
            val cached = cachedCommitIcon
            if (cached != null) {
                return cached
            }
            val builder = VectorImageBuilder("commit")
            val fill = SolidFill(ColorValues.defaultFill)
            val path = PathCommands(21.toByte())
            path.moveTo(8.81f, 15.86f)
            path.reflectiveCurveTo(7.45f, 14.73f, 7.1f, 13.0f)
            path.horizontalLineTo(2.0f)
            path.verticalLineTo(11.0f)
            path.horizontalLineTo(7.1f)
            path.reflectiveCurveTo(7.45f, 9.27f, 8.81f, 8.14f)
            path.lineTo(12.0f, 7.0f)
            path.lineToRelative(3.19f, 1.14f)
            path.lineTo(16.9f, 11.0f)
            path.horizontalLineTo(22.0f)
            path.verticalLineToRelative(2.0f)
            path.horizontalLineTo(16.9f)
            path.reflectiveCurveToRelative(-0.35f, 1.72f, -1.71f, 2.86f)
            path.lineTo(12.0f, 17.0f)
            path.reflectiveCurveTo(10.18f, 17.0f, 8.81f, 15.86f)
            path.close()
            path.moveTo(12.0f, 15.0f)
            path.reflectiveCurveToRelative(1.25f, 0.0f, 2.13f, -0.88f)
            path.lineTo(15.0f, 12.0f)
            path.lineTo(14.13f, 9.88f)
            path.lineTo(12.0f, 9.0f)
            path.lineTo(9.88f, 9.88f)
            path.lineTo(9.0f, 12.0f)
            path.lineToRelative(0.88f, 2.13f)
            path.lineTo(12.0f, 15.0f)
            path.close()
            // Both subpaths go into a single path with one fill, added before build so the icon
            // holds them.
            VectorImageBuilder.addPath(builder, path.nodes, fill)
            val icon = builder.build()
            cachedCommitIcon = icon
            return icon
        }
    }

    /**
     * Returns the key for a global item index: the interval holding index is found, the index is
     * made relative to that interval's start, and the content's key function is applied to it. A
     * missing key function or a null result falls back to DefaultItemKey built from the global
     * index. Example: an interval starting at 10 and index 13 pass 3 to the key function, while
     * the fallback would be DefaultItemKey(13).
     */
    open fun keyAt(index: Int): Any {
        val interval = intervals().intervalAt(index)
        val localIndex = index - interval.startIndex
        val key = interval.content.key
        if (key != null) {
            val value = key.invoke(localIndex)
            if (value != null) {
                return value
            }
        }
        return DefaultItemKey(index)
    }

    /**
     * Supplies the interval table that keyAt searches for each index.
     */
    abstract fun intervals(): IntervalTable

    abstract fun onFailure(error: Throwable)

    abstract fun onProvider(provider: ViewModelProvider)

    // The data channel's receiver registrations by receiver key (a channel's config instance).
    @JvmField val receivers = ReceiverMap()
}
