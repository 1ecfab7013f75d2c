package app.property

import kotlin.reflect.KProperty

/**
 * 可觀察的屬性委派，
 * 在屬性值變更前後提供攔截與通知機制。
 *
 * @param initialValue 屬性初始值
 */
abstract class ObservableProperty(
    initialValue: Any?
) : kotlin.properties.ReadWriteProperty<Any?, Any?> {

    /**
     * 目前屬性值，實際封裝保存的資料
     */
    private var value: Any? = initialValue

    /**
     * 屬性寫入前接收：舊值、新值，回傳 true 表示允許更新，false 則取消。
     */
    abstract fun beforeChange(
        property: KProperty<*>,
        oldValue: Any?,
        newValue: Any?
    ): Boolean

    /**
     * 屬性寫入後通知：接收屬性、舊值、新值。
     */
    open fun afterChange(
        property: KProperty<*>,
        oldValue: Any?,
        newValue: Any?
    ) = Unit // 預設不做事

    /**
     * 取得屬性值時呼叫。
     *
     * @param thisRef 外部類別實例
     * @param property 屬性描述資訊
     * @return 目前保留的屬性值
     */
    override operator fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        return value
    }

    /**
     * 當屬性被賦值時呼叫，流程如下：
     * 1. 記錄舊值
     * 2. 呼叫 beforeChange，若為 false 則直接返回
     * 3. 若允許，更新值
     * 4. 呼叫 afterChange 通知後續處理
     *
     * @param thisRef 外部類別實例
     * @param property 屬性描述資訊
     * @param value 欲更新的新值
     */
    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        // The old value is captured before the veto check, so both callbacks see the same one.
        val oldValue = this.value
        // On a veto the stored value stays and afterChange is skipped.
        if (!beforeChange(property, oldValue, value)) return
        this.value = value
        // This runs after the write, so reading the property here returns the new value.
        afterChange(property, oldValue, value)
    }

    /**
     * 覆寫 toString()，列印當前屬性值，方便 debug。
     */
    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }
}
