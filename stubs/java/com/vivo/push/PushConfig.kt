// Stand-in for vivo push (com.vivo.push): the push client's settings.
package com.vivo.push

class PushConfig private constructor(val agreePrivacyStatement: Boolean) {
    class Builder {
        private var agree = false

        fun agreePrivacyStatement(agree: Boolean) = apply { this.agree = agree }

        fun build() = PushConfig(agree)
    }
}
