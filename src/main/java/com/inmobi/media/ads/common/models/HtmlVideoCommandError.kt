/*
 * A kept model pairing an optional error code and message with a mutable command and its params.
 */
package com.inmobi.media.ads.common.models

import androidx.annotation.Keep
import com.inmobi.media.BaseModel

@Keep
class HtmlVideoCommandError(
    val errorCode: Short? = null,
    val errorMsg: String? = null,
    var command: String? = null,
    var params: Any? = null
): BaseModel()
