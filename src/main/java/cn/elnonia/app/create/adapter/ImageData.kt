/*
 * Pairs an image URL with its title as a plain value holder.
 */
package cn.elnonia.app.create.adapter

data class ImageData(val url:String,val title:String)
