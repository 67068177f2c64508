/*
 * Acts as a shared holder whose four untyped fields take a different type depending on which
 * constructor built the instance. Each group of methods casts those fields to the type its role
 * needs, so a method only works on an instance built for that role. The roles are: reading a
 * codepoint metadata table into a char array and a TrieNode; combining per-index animations into
 * vector results, with output vectors cached lazily in the fields; creating hookers under a
 * session guard; forwarding fling events to a parent scroll node; and creating or reusing models
 * under a lock. The largest role sends channel data as broadcast intents and receives it back.
 * Oversized lists, maps, sets and strings are split into segments that share a random id, and the
 * receiver reassembles them.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import java.io.ObjectOutputStream
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import kotlin.reflect.KClass

class ViewModelProvider : HookerProvider, VectorizedAnimation {
    /**
     * Holds the TrieNode root in the metadata role, the Extras in the model role, the
     * segment-buffer map in receiveData, the thread-local scope in nextHookId and the callback in
     * nestedScope. velocityFromNanos and decayVelocityFromNanos fill it lazily with their output
     * vector.
     */
    @JvmField
    var context: Any? = null

    /**
     * Holds the Typeface in the metadata role, the KeyToken lock in the model role, the UiSupport
     * config for receiver registration and the hook-id counter map. endVelocity and targetValue
     * fill it lazily with their output vector.
     */
    @JvmField
    var factory: Any? = null

    /**
     * Holds the metadata list, the ModelStore, the per-index AnimationList, the DecayHolder, the
     * scroll node, or the sender Context, depending on the role.
     */
    @JvmField
    var store: Any? = null

    /**
     * Holds the codepoint char array, the ModelFactory, the hook Registry, the fallback scroll
     * node, or the target package name used for key suffixes and broadcasts. valueFromNanos fills
     * it lazily with its output vector.
     */
    @JvmField
    var typeface: Any? = null

    /**
     * Metadata role: walks every item of the list table, writes its codepoint into the char array
     * and inserts the item into the trie.
     */
    constructor(font: Typeface, metadataList: FlatbufferTable) {
        this.factory = font
        this.store = metadataList
        this.context = TrieNode(1024)
        // Slot 6 of the table locates the item vector. When present, the int stored at the
        // vector's relative offset is the element count; when absent, the count is 0 and no items
        // are read.
        val listOffset: Int = metadataList.offset(6)
        val length: Int
        if (listOffset != 0) {
            val i: Int = listOffset + metadataList.position
            val buffer = metadataList.buffer
            length = buffer.getInt(i + buffer.getInt(i))
        } else {
            length = 0
        }
        // Two chars per item, because Character.toChars writes a supplementary codepoint as a
        // surrogate pair; a BMP codepoint fills only the first of its two slots.
        this.typeface = CharArray(length * 2)
        val listOffset2: Int = metadataList.offset(6)
        val length2: Int
        if (listOffset2 != 0) {
            val i: Int = listOffset2 + metadataList.position
            val buffer = metadataList.buffer
            length2 = buffer.getInt(i + buffer.getInt(i))
        } else {
            length2 = 0
        }

        for (index in 0 until length2) {
            val marker = EmojiMetadataItem(this, index)
            val item = marker.metadataItem()
            // Slot 4 holds the item's own codepoint, read as 0 when the slot is absent. It is
            // written at index*2, so item 3 lands at chars 6 and 7.
            val codepointOffset: Int = item.offset(4)
            Character.toChars(
                if (codepointOffset != 0) item.buffer.getInt(codepointOffset + item.position) else 0,
                this.typeface as CharArray,
                index * 2
            )

            val item2 = marker.metadataItem()
            // Slot 16 is the item's codepoint sequence; only its length is read here.
            val codepointsOffset: Int = item2.offset(16)
            val length3: Int
            if (codepointsOffset != 0) {
                val i: Int = codepointsOffset + item2.position
                val buffer = item2.buffer
                length3 = buffer.getInt(i + buffer.getInt(i))
            } else {
                length3 = 0
            }

            // An item with an empty or missing codepoint sequence aborts construction, so every
            // item in the trie spans at least one codepoint.
            if (length3 <= 0) {
                HostLog.illegalArgument("invalid metadata codepoint length")
                throw NullPointerException()
            }

            val root = this.context as TrieNode
            val item3 = marker.metadataItem()
            val codepointsOffset2: Int = item3.offset(16)
            val length4: Int
            if (codepointsOffset2 != 0) {
                val i: Int = codepointsOffset2 + item3.position
                val buffer = item3.buffer
                length4 = buffer.getInt(i + buffer.getInt(i))
            } else {
                length4 = 0
            }
            // Inserts the marker over codepoint positions 0 through length-1; a sequence of 3
            // codepoints gives put(marker, 0, 2).
            root.put(marker, 0, length4 - 1)
        }
    }

    /**
     * Model role: getModel reads the store, factory and default extras, and locks on the KeyToken
     * kept in factory.
     */
    constructor(modelStore: ModelStore, modelFactory: ModelFactory, extras: Extras) {
        this.store = modelStore
        this.typeface = modelFactory
        this.context = extras
        this.factory = KeyToken(6.toByte())
    }

    constructor(value: Any?) {
        this.store = value
    }

    constructor() {
        this.context = HookScopeLocal(this, 12.toByte())
    }

    /**
     * Wraps the source in a DecayHolder kept in store, which targetValue and
     * decayVelocityFromNanos read for their fling math.
     */
    constructor(densitySource: DensitySource) : this(DecayHolder(densitySource, 6.toByte()))

    constructor(unused: Int)

    /**
     * Registers a receiver keyed by the data key plus receiverKey(CDATA), in the receivers map of
     * the UiSupport kept in factory. The registration carries the sender Context from store.
     */
    fun registerDataReceiver(data: ChannelData, callback: Callback1) {
        val config = this.factory as UiSupport
        config.receivers.put(
            data.key + receiverKey(ReceiverKind.CDATA),
            ReceiverRegistration(this.store as Context?, ChannelReceiver(config, this, data, callback, 4.toByte()))
        )
    }

    /**
     * The vector's duration is the longest duration among the per-index animations in store, so
     * every component has finished by then; a zero-size vector gives 0. For component durations
     * 200 and 350 ns, the result is 350.
     */
    override fun durationNanos(initialValue: AnimVector, targetValue: AnimVector, initialVelocity: AnimVector): Long {
        val size = initialValue.size()
        var duration = 0L
        for (i in 0 until size) {
            duration = Math.max(
                duration,
                (this.store as AnimationList).get(i)
                    .durationNanos(initialValue.get(i), targetValue.get(i), initialVelocity.get(i))
            )
        }
        return duration
    }

    /**
     * Builds the hooker through HookerFactory. When the registry has a session guard, creation
     * runs only while the guard is held.
     */
    override fun wrapHooker(target: HookTarget?, priority: Int, hooker: Hooker?, name: String?): Hooker? {
        val registry = this.typeface as Registry
        val hookerFactory = HookerFactory(this, target, priority, hooker, name)
        val guard = registry.guard as SessionGuard?
        val created = if (guard == null) {
            hookerFactory.create()
        } else {
            // A retiring session refuses the guard, so null is returned and nothing is created.
            if (!guard.acquire()) {
                HostLog.illegalState("This module session is retiring.")
                return null
            }
            try {
                hookerFactory.create()
            } finally {
                // Released in finally so the guard is returned even when create throws.
                guard.release()
            }
        }
        return created
    }

    /**
     * Uses the parent of the node in store when there is one. Otherwise it falls back to the node
     * in typeface, and yields 0 when neither exists.
     */
    suspend fun dispatchPostFling(consumed: Long, available: Long): FlingVelocity {
        var result = 0L
        val parent = (this.store as ScrollConnectionNode?)?.parentNode()
        if (parent == null) {
            val fallback = this.typeface as ScrollConnectionNode?
            if (fallback != null) {
                result = fallback.onPostFling(consumed, available).packed
            }
        } else {
            val current = (this.store as ScrollConnectionNode?)?.parentNode()
            if (current != null) {
                result = current.onPostFling(consumed, available).packed
            }
        }
        return FlingVelocity(result)
    }

    /**
     * Only a parent receives pre-fling; without one, nothing is consumed and 0 is returned.
     */
    suspend fun dispatchPreFling(available: Long): FlingVelocity {
        val parent = (this.store as ScrollConnectionNode?)?.parentNode()
        val result = if (parent == null) 0L else parent.onPreFling(available).packed
        return FlingVelocity(result)
    }

    override fun highestPriority(): Int {
        return Int.MAX_VALUE
    }

    /**
     * The velocity vector is created once from initialVelocity's shape and then overwritten on
     * every call. Each call returns that same instance, so a caller keeping a result across calls
     * shares it with later calls.
     */
    override fun velocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector {
        if (this.context == null) {
            this.context = initialVelocity.newInstance()
        }
        val vector = this.context as AnimVector
        for (i in 0 until vector.size()) {
            vector.set(
                (this.store as AnimationList).get(i)
                    .velocityFromNanos(playTimeNanos, initialValue.get(i), targetValue.get(i), initialVelocity.get(i)),
                i
            )
        }
        return vector
    }

    /**
     * Same pattern as velocityFromNanos, but the cached vector lives in typeface and is shaped
     * from initialValue.
     */
    override fun valueFromNanos(
        playTimeNanos: Long,
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector {
        if (this.typeface == null) {
            this.typeface = initialValue.newInstance()
        }
        val vector = this.typeface as AnimVector
        for (i in 0 until vector.size()) {
            vector.set(
                (this.store as AnimationList).get(i)
                    .valueFromNanos(playTimeNanos, initialValue.get(i), targetValue.get(i), initialVelocity.get(i)),
                i
            )
        }
        return vector
    }

    /**
     * The callback in context supplies the scope; it returns null until a dispatcher has been
     * attached, and then the state error is reported.
     */
    fun nestedScope(): Scope? {
        val scope = (this.context as Action).invoke() as Scope?
        if (scope != null) {
            return scope
        }
        HostLog.illegalState("in order to access nested coroutine scope you need to attach dispatcher to the `Modifier.nestedScroll` first.")
        return null
    }

    /**
     * End velocities go into a vector cached in factory, created on the first call and overwritten
     * by each later call.
     */
    override fun endVelocity(initialValue: AnimVector, targetValue: AnimVector, initialVelocity: AnimVector): AnimVector {
        if (this.factory == null) {
            this.factory = initialVelocity.newInstance()
        }
        val vector = this.factory as AnimVector
        for (i in 0 until vector.size()) {
            vector.set(
                (this.store as AnimationList).get(i)
                    .endVelocity(initialValue.get(i), targetValue.get(i), initialVelocity.get(i)),
                i
            )
        }
        return vector
    }

    override fun lowestPriority(): Int {
        return Int.MIN_VALUE
    }

    override fun defaultPriority(): Int {
        return 50
    }

    /**
     * Returns null when the intent has no extras, when reading throws, or when the stored value is
     * not a ChannelDataWrapper, because runCatching absorbs the failed cast too.
     */
    fun readWrapper(intent: Intent, key: String): ChannelDataWrapper? {
        return runCatching {
            val extras = intent.extras
            if (extras != null) {
                var loader = ChannelClassLoader.instance
                if (loader == null) {
                    loader = ChannelClassLoader()
                    ChannelClassLoader.instance = loader
                }
                // A single ChannelClassLoader, created on first use and shared through its static
                // field, is set on the extras before any read, so the wrapper parcelable can be
                // unparceled.
                extras.classLoader = loader
                // Must match the key broadcast uses in putExtra, which is data.key plus the same
                // suffix.
                val fullKey = key + keySuffix()
                val wrapperClass = ChannelDataWrapper::class.java
                var parcelable: Parcelable? = extras.getParcelable<Parcelable>(fullKey)
                // On API 33 and later, the typed lookup replaces the untyped result when it finds
                // a value.
                if (Build.VERSION.SDK_INT >= 33) {
                    val typed = extras.getParcelable(fullKey, wrapperClass)
                    if (typed != null) {
                        parcelable = typed
                    }
                }
                parcelable as ChannelDataWrapper?
            } else {
                null
            }
        }.getOrNull()
    }

    /**
     * Derives the suffix from the hash of the package name in typeface, so a hash of 42 gives
     * "_42".
     */
    fun keySuffix(): String {
        return "_" + (this.typeface as String).hashCode()
    }

    /**
     * Decay target per index: distance = exp(rate/(rate-1) × splineDeceleration(velocity)) ×
     * friction × physicalCoefficient. The target is the start value plus that distance in the
     * velocity's direction; a velocity of 0 has signum 0, so the target equals the start value.
     */
    fun targetValue(initialValue: AnimVector, initialVelocity: AnimVector): AnimVector {
        if (this.factory == null) {
            this.factory = initialValue.newInstance()
        }
        val vector = this.factory as AnimVector
        for (i in 0 until vector.size()) {
            val holder = this.store as DecayHolder
            val value = initialValue.get(i)
            val velocity = initialVelocity.get(i)
            val math = holder.calculator
            val deceleration = math.splineDeceleration(velocity)
            val rate = FlingConstants.decelerationRate
            val coefficient = math.friction * math.physicalCoefficient
            val distance = (Math.exp(rate / (rate - 1.0) * deceleration) * coefficient).toFloat()
            vector.set(Math.signum(velocity) * distance + value, i)
        }
        return vector
    }

    /**
     * Converts play time to milliseconds and looks up the spline at playTime/duration, using
     * fraction 1 when the duration is not positive. The velocity is the coefficient × distance /
     * duration, scaled by 1000 to per-second. For a 500 ms fling at 250 ms play time, the spline
     * is read at 0.5.
     */
    fun decayVelocityFromNanos(playTimeNanos: Long, initialValue: AnimVector, initialVelocity: AnimVector): AnimVector {
        if (this.context == null) {
            this.context = initialValue.newInstance()
        }
        val vector = this.context as AnimVector
        for (i in 0 until vector.size()) {
            val holder = this.store as DecayHolder
            val velocity = initialVelocity.get(i)
            val playTimeMillis = playTimeNanos / 1000000L
            val info = holder.calculator.flingInfo(velocity)
            val duration = info.duration
            val velocityCoefficient =
                SplineTable.at(if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0F).velocityCoefficient
            vector.set(Math.signum(info.initialVelocity) * velocityCoefficient * info.distance / duration * 1000.0F, i)
        }
        return vector
    }

    /**
     * Runs entirely under the KeyToken lock, so two threads asking for the same key cannot both
     * create a model.
     */
    fun getModel(modelClass: KClass<*>, key: String): Model {
        return synchronized(this.factory as KeyToken) {
            val existing = (this.store as ModelStore).models[key]
            // isInstance is false for null, so a missing key falls through to creation, as does a
            // stored model of another class.
            if (modelClass.isInstance(existing)) {
                val modelFactory = this.typeface as ModelFactory
                // A reused model gets its state handles attached only when the factory is a
                // StateModelFactory with a lifecycle.
                if (modelFactory is StateModelFactory) {
                    val lifecycle = modelFactory.lifecycle
                    if (lifecycle != null) {
                        StateHandles.attachIfNeeded(existing as Model, modelFactory.registry, lifecycle)
                    }
                }
                existing as Model
            } else {
                val extras = MutableExtras(this.context as Extras)
                extras.values.put(ExtrasKeys.MODEL_KEY, key)
                val modelFactory = this.typeface as ModelFactory
                // Older factories may not implement the newer create overloads
                val created: Model = try {
                    modelFactory.create(modelClass, extras)
                } catch (e: AbstractMethodError) {
                    try {
                        modelFactory.create(modelClass.java, extras)
                    } catch (e1: AbstractMethodError) {
                        modelFactory.create(modelClass.java)
                    }
                }
                // A model displaced from the same key is cleared after the new one is stored.
                val previous = (this.store as ModelStore).models.put(key, created)
                previous?.clear()
                created
            }
        }
    }

    /**
     * Builds suffix_owner_ordinal. The owner is "X" in the module, otherwise the sender Context's
     * class name, or "M" without one. For suffix "_42", owner "M" and ordinal 2, the result is
     * "_42_M_2".
     */
    fun receiverKey(kind: ReceiverKind): String {
        val suffix = keySuffix()
        val owner = if (UiSupport.fromModule) {
            "X"
        } else {
            (this.store as Context?)?.javaClass?.name ?: "M"
        }
        val ordinal = kind.ordinal
        return StringBuilder(suffix).append("_").append(owner).append("_").append(ordinal).toString()
    }

    fun receiveData(wrapper: ChannelDataWrapper?, callback: Callback1) {
        // In this role, context maps each wrapper id to the SegmentBuffer collecting its segments.
        val buffers = this.context as ConcurrentHashMap<String, SegmentBuffer>
        if (wrapper == null) {
            return
        }
        val data = wrapper.data
        val key = data.key
        val value = data.value
        val segmentCount = wrapper.segmentCount
        val wrapperId = wrapper.wrapperId
        val segmentIndex = wrapper.segmentIndex
        // Unsegmented data goes straight to the callback; a null value is dropped.
        if (wrapper.isSegmented) {
            val result = runCatching {
                // Drop segment buffers that have been waiting for more than a minute
                val now = SystemClock.elapsedRealtime()
                val iterator = buffers.entries.iterator()
                while (iterator.hasNext()) {
                    if (now - iterator.next().value.createdAt > 60000L) {
                        iterator.remove()
                    }
                }
                // One buffer per wrapper id, keeping separate lists for lists, maps, sets and
                // strings.
                var buffer = buffers[wrapperId]
                if (buffer == null) {
                    buffer = SegmentBuffer()
                    buffers[wrapperId] = buffer
                }
                when (value) {
                    is List<*> -> {
                        var segments = buffer.lists
                        if (segments == null) {
                            segments = ArrayList()
                            buffer.lists = segments
                        }
                        // A segment is kept only if segments for this id are already buffered or
                        // its index is 0 or less. Any other segment arriving first is ignored.
                        if (!segments.isEmpty() || segmentIndex <= 0) {
                            // Inserts at segmentIndex. An index beyond the current size makes
                            // ArrayList throw, which the runCatching turns into dropping the
                            // buffer and logging.
                            segments.add(segmentIndex, value)
                            // When all segmentCount pieces are present, they are concatenated in
                            // buffer order, sized in advance from the total element count. The
                            // callback receives the result, and the buffer is cleared and removed.
                            if (segments.size == segmentCount) {
                                var total = 0
                                for (segment in segments) {
                                    total += (segment as List<*>).size
                                }
                                val merged = ArrayList<Any?>(total)
                                for (segment in segments) {
                                    for (item in segment as List<*>) {
                                        merged.add(item)
                                    }
                                }
                                callback.invoke(merged)
                                segments.clear()
                                buffers.remove(wrapperId)
                            }
                        }
                    }
                    is Map<*, *> -> {
                        var segments = buffer.maps
                        if (segments == null) {
                            segments = ArrayList()
                            buffer.maps = segments
                        }
                        if (!segments.isEmpty() || segmentIndex <= 0) {
                            segments.add(segmentIndex, value)
                            // Maps merge in segment order, so a key repeated in a later segment
                            // overwrites an earlier value.
                            if (segments.size == segmentCount) {
                                var total = 0
                                for (segment in segments) {
                                    total += (segment as Map<*, *>).size
                                }
                                val merged = LinkedHashMap<Any?, Any?>(total)
                                for (segment in segments) {
                                    merged.putAll(segment as Map<*, *>)
                                }
                                callback.invoke(merged)
                                segments.clear()
                                buffers.remove(wrapperId)
                            }
                        }
                    }
                    is Set<*> -> {
                        var segments = buffer.sets
                        if (segments == null) {
                            segments = ArrayList()
                            buffer.sets = segments
                        }
                        if (!segments.isEmpty() || segmentIndex <= 0) {
                            segments.add(segmentIndex, value)
                            if (segments.size == segmentCount) {
                                var total = 0
                                for (segment in segments) {
                                    total += (segment as Set<*>).size
                                }
                                // Sets merge in segment order; a duplicate element across segments
                                // appears once.
                                val merged = LinkedHashSet<Any?>(total)
                                for (segment in segments) {
                                    merged.addAll(segment as Set<*>)
                                }
                                callback.invoke(merged)
                                segments.clear()
                                buffers.remove(wrapperId)
                            }
                        }
                    }
                    is String -> {
                        var segments = buffer.strings
                        if (segments == null) {
                            segments = ArrayList()
                            buffer.strings = segments
                        }
                        if (!segments.isEmpty() || segmentIndex <= 0) {
                            segments.add(segmentIndex, value)
                            // Strings are joined in segment order into a builder pre-sized to the
                            // total length.
                            if (segments.size == segmentCount) {
                                var total = 0
                                for (segment in segments) {
                                    total += (segment as String).length
                                }
                                val merged = StringBuilder(total)
                                for (segment in segments) {
                                    merged.append(segment as String)
                                }
                                callback.invoke(merged.toString())
                                segments.clear()
                                buffers.remove(wrapperId)
                            }
                        }
                    }
                    else -> {
                        ErrorLog.log("Unsupported type for segmented data key \"" + key + "\"", null, 6)
                    }
                }
            }
            // Any failure while merging discards this id's buffer, so a later segment with the
            // same id starts over.
            val error = result.exceptionOrNull()
            if (error != null) {
                buffers.remove(wrapperId)
                ErrorLog.log("YukiHookDataChannel cannot merge segmented data key \"" + key + "\"", error, 4)
            }
        } else if (value != null) {
            callback.invoke(value)
        }
    }

    /**
     * Every send gets a fresh 15-character id drawn from the 62 letters and digits; all segments
     * of one value share it.
     */
    fun send(wrapper: ChannelDataWrapper) {
        val data = wrapper.data
        val idChars = CharArray(15)
        for (i in idChars.indices) {
            idChars[i] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"[Random.Default.nextInt(62)]
        }
        val wrapperId = idChars.concatToString()

        // Measures the size by writing the whole wrapper into a temporary Parcel; if that fails,
        // nothing is sent.
        val sizeResult = runCatching {
            val parcel = Parcel.obtain()
            parcel.writeValue(wrapper)
            val dataSize = parcel.dataSize()
            parcel.recycle()
            dataSize
        }

        val error = sizeResult.exceptionOrNull()
        if (error != null) {
            ErrorLog.log("YukiHookDataChannel cannot serialize data key \"" + data.key + "\" for sending", error, 4)
            return
        }
        val dataSize = sizeResult.getOrThrow()
        val key = data.key
        // A wrapper that is already segmented is broadcast as is and never split again.
        if (wrapper.isSegmented) {
            broadcast(wrapper)
            return
        }
        val maxSize = UiSupport.maxDataSize
        // Data smaller than maxDataSize is broadcast whole.
        if (dataSize < maxSize) {
            broadcast(wrapper)
            return
        }
        val value = data.value
        val segments = ArrayList<Any>()
        val typeName: String
        when (value) {
            is List<*> -> {
                // Each chunk gets its own ObjectOutputStream on a fresh CountingSink. Items are
                // added until the counted bytes reach maxDataSize / segmentDivisor, and the item
                // that crosses the threshold stays in the closing chunk. With a limit of 1000 and
                // a divisor of 4, chunks close at 250 bytes.
                var sink = CountingSink()
                var chunk: ArrayList<Any?>? = null
                var stream: ObjectOutputStream? = null
                for (item in value) {
                    if (chunk == null) {
                        chunk = ArrayList()
                    }
                    if (stream == null) {
                        sink = CountingSink()
                        stream = ObjectOutputStream(sink)
                    }
                    chunk.add(item)
                    stream.writeObject(item)
                    stream.flush()
                    if (sink.count >= UiSupport.maxDataSize / UiSupport.segmentDivisor) {
                        segments.add(chunk)
                        chunk = null
                        stream = null
                    }
                }
                // Items left over after the last threshold form the final chunk.
                if (chunk != null) {
                    segments.add(chunk)
                }
                typeName = "List"
            }
            is Map<*, *> -> {
                var sink = CountingSink()
                var chunk: LinkedHashMap<Any?, Any?>? = null
                var stream: ObjectOutputStream? = null
                // Each entry's key and value are both serialized, so together they count toward
                // the chunk threshold.
                for (entry in value.entries) {
                    if (chunk == null) {
                        chunk = LinkedHashMap()
                    }
                    if (stream == null) {
                        sink = CountingSink()
                        stream = ObjectOutputStream(sink)
                    }
                    chunk.put(entry.key, entry.value)
                    stream.writeObject(entry.key)
                    stream.writeObject(entry.value)
                    stream.flush()
                    if (sink.count >= UiSupport.maxDataSize / UiSupport.segmentDivisor) {
                        segments.add(chunk)
                        chunk = null
                        stream = null
                    }
                }
                if (chunk != null) {
                    segments.add(chunk)
                }
                typeName = "Map"
            }
            is Set<*> -> {
                var sink = CountingSink()
                var chunk: LinkedHashSet<Any?>? = null
                var stream: ObjectOutputStream? = null
                for (item in value) {
                    if (chunk == null) {
                        chunk = LinkedHashSet()
                    }
                    if (stream == null) {
                        sink = CountingSink()
                        stream = ObjectOutputStream(sink)
                    }
                    chunk.add(item)
                    stream.writeObject(item)
                    stream.flush()
                    if (sink.count >= UiSupport.maxDataSize / UiSupport.segmentDivisor) {
                        segments.add(chunk)
                        chunk = null
                        stream = null
                    }
                }
                if (chunk != null) {
                    segments.add(chunk)
                }
                typeName = "Set"
            }
            is String -> {
                // Splits into pieces of half the limit. For a limit of 1000 and a 1200-character
                // string, chunkSize is 500 and count is 3, giving pieces of 500, 500 and 200.
                val chunkSize = maxSize / 2
                val count = value.length / chunkSize + 1
                if (count == 1) {
                    broadcast(wrapper)
                    return
                }
                for (index in 0 until count) {
                    val start = index * chunkSize
                    val part = value.substring(start, Math.min(start + chunkSize, value.length))
                    broadcast(ChannelDataWrapper(wrapperId, count > 0, count, index, ChannelData(part, key)))
                }
                return
            }
            else -> {
                // Other types cannot be split; arrays get an extra hint in the oversize log.
                logOversized(
                    wrapper,
                    dataSize,
                    if (value != null && value.javaClass.isArray)
                        "Primitive Array type like String[], int[] ... cannot be segmented, the suggestion is send those data using List type"
                    else ""
                )
                return
            }
        }
        // Reached when the collection produced no chunk, which happens only when it had no
        // elements.
        if (segments.isEmpty()) {
            logOversized(wrapper, dataSize, "Failed to segment " + typeName + " because its first element exceeds the size limit")
            return
        }
        // Every segment carries the shared id, the total count and its own index, which
        // receiveData uses for placement and for detecting completion.
        segments.forEachIndexed { index, segment ->
            val total = segments.size
            broadcast(ChannelDataWrapper(wrapperId, total > 0, total, index, ChannelData(segment, key)))
        }
    }

    /**
     * Wraps the value as an unsegmented wrapper and routes it through the size check in send.
     */
    fun sendData(value: Any?, key: String) {
        send(wrap(ChannelData(value, key)))
    }

    // The log page's names for the channel calls: target is the package in typeface.
    val target: Any? get() = this.typeface

    fun await(key: String, callback: Callback1) = registerDataReceiver(ChannelData(null, key), callback)

    fun send(target: String, key: String) {
        this.typeface = target
        sendData(null, key)
    }

    /**
     * Counts per scope and target pair. The scope comes from the thread-local, or "dynamic" when
     * unset.
     */
    fun nextHookId(target: HookTarget?): String {
        val scope = (this.context as ThreadLocal<String?>).get() ?: "dynamic"
        val counters = this.factory as LinkedHashMap<HookIdKey, Int>
        // The counter map is shared, so the read and increment happen under its lock; each pair
        // yields 0, 1, 2 and so on.
        val count = synchronized(counters) {
            val idKey = HookIdKey(scope, target)
            val current = counters[idKey] ?: 0
            counters[idKey] = current + 1
            current
        }
        // The scope's length precedes it, so a scope containing ':' still splits unambiguously.
        // The first id for "dynamic" ends in ":7:dynamic:0".
        return "YukiHook:" + scope.length + ":" + scope + ":" + count
    }

    /**
     * Sends from the Context in store, or the current app context when store is null; without
     * either, it only logs.
     */
    fun broadcast(wrapper: ChannelDataWrapper) {
        val data = wrapper.data
        val packageName = this.typeface as String?
        var senderContext = this.store as Context?
        if (senderContext == null) {
            senderContext = AppContext.current()
        }

        if (senderContext != null) {
            val intent = Intent()
            if (!"".isBlank()) {
                intent.setPackage("")
            }
            val fromModule = UiSupport.fromModule
            // From the module, it targets the module action and package; otherwise it targets the
            // host action and the package name held in typeface.
            intent.setAction(if (fromModule) UiSupport.moduleAction(null) else UiSupport.hostAction(packageName))
            intent.setPackage(if (fromModule) ModuleInfo.packageName else packageName)
            // The extra key is data.key plus keySuffix, the same key readWrapper looks up.
            intent.putExtra(data.key + keySuffix(), wrapper)
            BroadcastSender.send(senderContext, intent)
            return
        }
        ErrorLog.log(
            "Failed to send broadcast for data key \"" + data.key + "\" because the context of \"" + packageName + "\" is null",
            null,
            6
        )
    }

    companion object {
        @JvmStatic
        fun wrap(data: ChannelData): ChannelDataWrapper {
            val idChars = CharArray(15)
            for (i in idChars.indices) {
                idChars[i] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"[Random.Default.nextInt(62)]
            }
            val wrapperId = idChars.concatToString()
            return ChannelDataWrapper(wrapperId, false, -1, -1, data)
        }

        @JvmStatic
        fun registerWaitForListener(channel: ViewModelProvider, key: String, callback: Action) {
            val config = channel.factory as UiSupport
            config.receivers.put(
                key + channel.receiverKey(ReceiverKind.WAIT_FOR_LISTENER),
                ReceiverRegistration(channel.store as Context?, ChannelReceiver(config, channel, key, callback, 5.toByte()))
            )
        }

        @JvmStatic
        fun registerSingle(channel: ViewModelProvider, key: String, callback: Callback1) {
            val config = channel.factory as UiSupport
            config.receivers.put(
                key + channel.receiverKey(ReceiverKind.SINGLE),
                ReceiverRegistration(channel.store as Context?, ChannelReceiver(config, channel, key, callback, 3.toByte()))
            )
        }

        @JvmStatic
        fun logOversized(wrapper: ChannelDataWrapper, size: Int, reason: String) {
            val data = wrapper.data
            val key = data.key
            val value = data.value
            val type = value?.javaClass
            val totalKb = size / 1024.0f
            val limitKb = UiSupport.maxDataSize / 1024.0f
            val extra = if (!reason.isBlank()) reason + "\n" else ""

            val message =
                "YukiHookDataChannel cannot send data key \"" + key + "\" of type " + type + " because it is too large (total " + totalKb + " KB, limit " + limitKb + " KB) and cannot be segmented.\n" + extra + "To lift this restriction, call allowOversizedData when sending, but this may crash the app"

            ErrorLog.log(message, null, 6)
        }
    }
}
