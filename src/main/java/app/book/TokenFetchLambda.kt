/*
 * Turns a String query into a flow and forwards every value of it into the given collector,
 * returning Unit once that flow completes.
 */
package app.book

import app.source.QuerySourceFactory
import app.viewport2.U_2
import app.viewport2.u0_2
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emits all values of the flow built for the given query; [mode] selects which flow is built.
 */
internal class TokenFetchLambda(
    private val owner: CategoryViewModel,
    private val mode: Int
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, input: Any?): Any {
        when (mode) {

            // Mode 0 builds the flow from QuerySourceFactory and emits the f flow of the wrapper
            // built around it; every other mode uses CategoryQueryFlowBlock.
            0 -> {
                // A non-String input fails here with ClassCastException.
                val param = input as String
                val flow = QuerySourceFactory(owner, param)
                val stateFlow = U_2(u0_2(flow, null), 1, T0.b_2(27))
                collector.emitAll(stateFlow.f)
            }

            else -> {
                val param = input as String
                val flow = CategoryQueryFlowBlock(owner, param, null)
                val result = n3.m_2(flow)
                collector.emitAll(result)
            }
        }
        return Unit
    }
}
