/*
 * Stand-in: the function types that the lowered code names, handed on to Kotlin's own function
 * types. Block2 is both a composable lambda (composer, changed) and a lowered suspend lambda
 * (receiver, continuation).
 */
package unnamed

typealias Block2 = (Any?, Any?) -> Any?
typealias Callback1 = (Any?) -> Any?
typealias Action = () -> Any?
