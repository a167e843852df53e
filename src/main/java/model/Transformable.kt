package model

/**
 * A value held in a source context and converted into a destination context through a matrix.
 */
interface Transformable
