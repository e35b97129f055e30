/*
 * A serializable time under the keys ms, us and seconds, where the last two default from millis.
 */
package com.google.firebase.sessions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Seconds truncate, so 1500 ms gives 1.
 */
@Serializable
internal class Time(
  @SerialName("ms") val millis: Long,
  @SerialName("us") val micros: Long = millis * 1000L,
  @SerialName("seconds") val seconds: Long = millis / 1000L
) {
  override fun toString() = "Time(ms=$millis)"

  /**
   * Only millis counts, so Time(1500) equals Time(1500, 0, 0).
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Time) return false
    return millis == other.millis
  }

  override fun hashCode(): Int = millis.hashCode()
}
