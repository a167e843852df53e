package obvilix

internal object DecorationVariantRange : () -> IntRange {
    /**
     * Range 0..1 matches the two variants in SunshineObviLix.pickDecorationSources.
     */
    override fun invoke(): IntRange = 0..1
}
