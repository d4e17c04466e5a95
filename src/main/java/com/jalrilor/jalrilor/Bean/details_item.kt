package com.jalrilor.jalrilor.Bean

/** One comment on a master, as DetailsMessage.Body.CommentList gives it. */
data class details_item(val userName: String, val headImg: String, val score: String, val userEvaluate: String, val masterEvaluate: String, val commentTime: String)
