/*
 * Adapts PlayerViewModel's number input to a plain function value for callers.
 */
package com.mirelix.ui.player

/**
 * Works wherever a (Char) -> Unit is expected. Each digit goes unchanged to onNumberInput.
 */
class NumberInputForwarder(
    private val viewModel: PlayerViewModel
) : (Char) -> Unit {
    /**
     * Any character passes straight through, with no check that it is a digit.
     */
    override fun invoke(digit: Char) {
        viewModel.onNumberInput(digit)
    }
}
