/*
 * The data channel's own types around ViewModelProvider's channel role: the data and its parcelable
 * wrapper, segment buffers, the broadcast receiver and its registration, and the per-context channel.
 * Side convention (both sides share one process under Robolectric): UiSupport.fromModule is true
 * while code runs as the module loaded into the hooked process (it sends on the module action and
 * listens on the host action of its own package); the module app itself runs with it false.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import java.io.OutputStream
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class ChannelData(@JvmField val value: Any?, @JvmField val key: String)

class ChannelDataWrapper(
    @JvmField val wrapperId: String,
    @JvmField val isSegmented: Boolean,
    @JvmField val segmentCount: Int,
    @JvmField val segmentIndex: Int,
    @JvmField val data: ChannelData,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(wrapperId)
        dest.writeInt(if (isSegmented) 1 else 0)
        dest.writeInt(segmentCount)
        dest.writeInt(segmentIndex)
        // Lists, maps, sets, strings and other Serializable values all go through writeValue.
        dest.writeValue(data.value)
        dest.writeString(data.key)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChannelDataWrapper> {
            override fun createFromParcel(source: Parcel): ChannelDataWrapper = ChannelDataWrapper(
                source.readString()!!, source.readInt() != 0, source.readInt(), source.readInt(),
                ChannelData(source.readValue(ChannelDataWrapper::class.java.classLoader), source.readString()!!),
            )

            override fun newArray(size: Int): Array<ChannelDataWrapper?> = arrayOfNulls(size)
        }
    }
}

/** Collects the segments of one wrapper id, per value kind. */
class SegmentBuffer {
    @JvmField val createdAt: Long = SystemClock.elapsedRealtime()
    @JvmField var lists: ArrayList<Any>? = null
    @JvmField var maps: ArrayList<Any>? = null
    @JvmField var sets: ArrayList<Any>? = null
    @JvmField var strings: ArrayList<Any>? = null
}

/** Counts the bytes written to it and keeps none. */
class CountingSink : OutputStream() {
    @JvmField var count: Int = 0

    override fun write(b: Int) {
        count++
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        count += len
    }
}

object BroadcastSender {
    @JvmStatic
    fun send(context: Context, intent: Intent) = context.sendBroadcast(intent)
}

/** Which kind of receiver a key is registered for; the ordinal goes into the receiver key. */
enum class ReceiverKind { CDATA, SINGLE, WAIT_FOR_LISTENER }

/**
 * Mode 4: channel data, reassembled by receiveData before callback (a Callback1) gets it.
 * Mode 3 (single): the value as sent, to a Callback1. Mode 5 (wait for listener): callback is a
 * Action run whenever the key arrives.
 */
class ChannelReceiver(
    config: UiSupport,
    @JvmField val channel: ViewModelProvider,
    private val subject: Any?,
    private val callback: Function<Any?>,
    private val mode: Byte,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (mode.toInt()) {
            4 -> channel.receiveData(channel.readWrapper(intent, (subject as ChannelData).key), callback as Callback1)
            3 -> channel.readWrapper(intent, subject as String)?.data?.value?.let { (callback as Callback1).invoke(it) }
            5 -> if (channel.readWrapper(intent, subject as String) != null) (callback as Action).invoke()
        }
    }
}

/**
 * Registers the receiver on the action the other side sends to: the module app listens on the
 * module action, the module in the hooked process on the host action of its package.
 */
class ReceiverRegistration(context: Context?, @JvmField val receiver: ChannelReceiver) {
    private val host: Context? = context ?: AppContext.current()

    init {
        val filter = IntentFilter(
            if (UiSupport.fromModule) UiSupport.hostAction(receiver.channel.typeface as String?) else UiSupport.moduleAction(null)
        )
        if (Build.VERSION.SDK_INT >= 33) {
            host?.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            host?.registerReceiver(receiver, filter)
        }
    }

    fun unregister() {
        host?.unregisterReceiver(receiver)
    }
}

/** UiSupport.receivers: a registration replaced under the same key is unregistered. */
class ReceiverMap : HashMap<String, ReceiverRegistration>() {
    override fun put(key: String, value: ReceiverRegistration): ReceiverRegistration? =
        super.put(key, value)?.also { it.unregister() }
}

object ChannelKeys {
    const val logsResult = "yuki_logger_in_memory_data_get_result"
}

class ChannelCallback(private val callback: Callback1, private val mode: Byte) : Callback1 {
    override fun invoke(value: Any?): Any? = callback.invoke(value)
}

object ContextChannels {
    /** The hooked package the module app talks to (the system framework). */
    const val hostPackage = "android"

    private val channels = WeakHashMap<Context, ViewModelProvider>()

    /** One module-app channel per context, targeting hostPackage. */
    @JvmStatic
    fun channelFor(context: Context): ViewModelProvider =
        synchronized(channels) { channels.getOrPut(context) { open(context, hostPackage) } }

    /** A channel in the channel role: sender context, package, receiver config, segment buffers. */
    @JvmStatic
    fun open(context: Context, packageName: String): ViewModelProvider = ViewModelProvider(context).also {
        it.typeface = packageName
        it.factory = object : UiSupport() {
            override fun intervals(): IntervalTable = throw UnsupportedOperationException()
            override fun onFailure(error: Throwable) {}
            override fun onProvider(provider: ViewModelProvider) {}
        }
        it.context = ConcurrentHashMap<String, SegmentBuffer>()
    }
}
