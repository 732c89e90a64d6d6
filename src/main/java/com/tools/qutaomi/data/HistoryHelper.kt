/*
 * Copies a task from either of two list models into one CutTask row plus Tags rows through
 * LitePal. Both save overloads map the same fields and then hand off to store. store removes older
 * rows for the same task id before inserting, so each task is kept only once.
 */
package com.tools.qutaomi.data

import com.tools.qutaomi.db.model.CutTask
import com.tools.qutaomi.db.model.Tags
import com.tools.qutaomi.model.CutTaskModel
import com.tools.qutaomi.model.TaskModel
import org.litepal.LitePal

/**
 * 浏览记录: keeps the tasks the user opened in the CutTask and Tags tables, newest on top.
 * Runs on the caller's thread.
 */
object HistoryHelper {

    fun save(task: TaskModel) {
        val cutTask = CutTask().apply {
            // The server's task id goes in taskId; the row's own id is assigned by LitePal on
            // save.
            taskId = task.id
            title = task.title
            unit = task.unit
            avatar = task.avatar
            introduce = task.introduce
            remuneration = task.remuneration
            is_auth = task.is_auth
            nickname = task.nickname
            details_url = task.details_url
            merchant_id = task.merchant_id
        }
        // Tags are turned into name-to-icon pairs so store needs no model type; null tags save no
        // tags.
        store(cutTask, task.tags?.map { it.name to it.icon })
    }

    fun save(task: CutTaskModel) {
        val cutTask = CutTask().apply {
            taskId = task.id
            title = task.title
            unit = task.unit
            avatar = task.avatar
            introduce = task.introduce
            remuneration = task.remuneration
            is_auth = task.is_auth
            nickname = task.nickname
            details_url = task.details_url
            merchant_id = task.merchant_id
        }
        store(cutTask, task.tags?.map { it.name to it.icon })
    }

    /**
     * Deletes the earlier rows of the same task (with their tags), so a task seen again moves to
     * the top, then saves the task and its tags (name to icon pairs).
     */
    private fun store(cutTask: CutTask, tags: List<Pair<String?, String?>>?) {
        // Matched on the server's task id, so a task saved from either model type replaces its
        // earlier copy.
        LitePal.where("taskId = ?", cutTask.taskId.toString())
            .find(CutTask::class.java)
            .forEach { it.delete() }

        // publishdate records when the task was stored, but CutTaskParser orders by row id, not by
        // this field.
        cutTask.publishdate = System.currentTimeMillis()
        // The task is saved before its tags, so each tag links to a row that already has an id.
        cutTask.save()
        tags?.forEach { (name, icon) ->
            val tag = Tags()
            tag.name = name
            tag.icon = icon
            tag.cutTask = cutTask
            tag.save()
            // Mirrors the link on the in-memory object; the stored link is the one set through
            // tag.cutTask.
            cutTask.tags.add(tag)
        }
    }
}
