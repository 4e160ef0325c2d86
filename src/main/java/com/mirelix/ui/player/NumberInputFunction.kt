package com.mirelix.ui.player

/**
 * Works wherever a (Char) -> Unit is expected. Each digit goes unchanged to onNumberInput.
 */
class NumberInputFunction(
    private var viewModel: PlayerViewModel
) : Function1<Char, Unit> {
    override fun invoke(digit: Char) {
        viewModel.onNumberInput(digit)
    }
}
