/*
 * Generic data class holding one mutable value of type T.
 */
package cn.elnonia.app.helper

data class One<T>(var value: T)
