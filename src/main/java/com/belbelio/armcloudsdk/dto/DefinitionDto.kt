/*
 * Holds an id with its text. This is not a data class, so equality is by reference.
 */
package com.belbelio.armcloudsdk.dto

class DefinitionDto(val id: Int, val content: String)
