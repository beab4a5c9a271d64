/*
 * A coroutine context element whose companion Key looks it up in a context.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext

class TransactionElement : CoroutineContext.Element {

    companion object Key : CoroutineContext.Key<TransactionElement>

    override val key: CoroutineContext.Key<TransactionElement>
        get() = Key
}
