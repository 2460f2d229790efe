package cn.elnonia.app.push

/**
 * Has no body, so it carries no state or behaviour of its own.
 */
class JPushKeepService
