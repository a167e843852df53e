package obvilix

internal object FirstSpacingFactory : () -> IntRange {
    /**
     * Range 0..1 matches the two variants in SunshineObviLix.pickDecorationSources.
     */
    override fun invoke(): IntRange = 0..1
}
