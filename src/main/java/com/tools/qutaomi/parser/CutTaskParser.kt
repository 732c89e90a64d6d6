/*
 * Pages through the saved CutTask rows with LitePal and turns each row, with its tags, into the
 * CutTaskModel that task lists show.
 */
package com.tools.qutaomi.parser

import com.tools.qutaomi.db.model.CutTask
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.model.CutTaskModel
import org.litepal.LitePal

/**
 * Reads the browsing history saved by HistoryHelper back as list items.
 */
object CutTaskParser {

    /** Page pageNum (from 1) of the saved tasks, newest first, HttpHelper.PAGE_SIZE per page. */
    fun parse(pageNum: Int): List<CutTaskModel> {
        // Page numbers below 1 are read as page 1.
        val page = if (pageNum < 1) 1 else pageNum
        // Highest row id first. Page 2 skips the first 10 rows. The eager find also loads each
        // row's tags.
        return LitePal.order("id desc")
            .limit(HttpHelper.PAGE_SIZE)
            .offset((page - 1) * HttpHelper.PAGE_SIZE)
            .find(CutTask::class.java, true)
            .map { toModel(it) }
    }

    private fun toModel(task: CutTask): CutTaskModel {
        val model = CutTaskModel()
        model.id = task.taskId
        model.merchant_id = task.merchant_id
        model.title = task.title
        model.unit = task.unit
        model.avatar = task.avatar
        model.introduce = task.introduce
        model.remuneration = task.remuneration
        model.is_auth = task.is_auth
        model.nickname = task.nickname
        model.details_url = task.details_url
        // History rows keep no outer-link flag, so every item is marked 0.
        model.is_outerlink = 0
        // A null tag list becomes no tags.
        model.tags = task.tags.orEmpty().map {
            CutTaskModel.TagsBean().apply {
                name = it.name
                icon = it.icon
            }
        }
        return model
    }
}
