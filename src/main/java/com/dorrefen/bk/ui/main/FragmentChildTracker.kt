/*
 * Records, per stack host, the fragments attached under a GameStackFragment parent, using
 * FragmentManager lifecycle callbacks registered in init with recursive set to true, so nested
 * managers report too. findChildList creates each list lazily on the first attach, and the getters
 * read the same SparseArray. release unregisters the callbacks, drops the manager and empties the
 * map, after which nothing is recorded.
 */
package com.dorrefen.bk.ui.main

import android.content.Context
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.errors.FragmentIds
import app.ui.base.FragmentRequest

/**
 * Keeps lists of the child [Fragment]s of each [GameStackFragment], keyed by the parent's host id.
 */
open class FragmentChildTracker(private var fragmentManager: FragmentManager?) {

    /**
     * Initial capacity 3; keys are FragmentIds.getHostId of the parent fragment.
     */
    private val childListsByParentId = SparseArray<MutableList<Fragment>>(3)
    private val lifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
            super.onFragmentAttached(fm, f, context)
            // Fragments whose parent is not a GameStackFragment get null here and are not
            // recorded.
            findChildList(f)?.add(f)
        }

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            super.onFragmentDetached(fm, f)
            findChildList(f)?.remove(f)
        }
    }

    init {
        fragmentManager?.registerFragmentLifecycleCallbacks(lifecycleCallbacks, true)
    }

    private fun findChildList(fragment: Fragment): MutableList<Fragment>? {
        val parent = fragment.parentFragment
        if (parent == null || parent !is GameStackFragment) {
            return null
        }
        val parentId = FragmentIds.getHostId(parent)
        // A missing key creates and stores an empty list, so even a detach seen first for a parent
        // leaves an empty entry behind.
        return childListsByParentId[parentId] ?: run {
            val childList = mutableListOf<Fragment>()
            childListsByParentId.put(parentId, childList)
            childList
        }
    }

    fun getChildrenOf(fragment: FragmentRequest<*, *>): MutableList<Fragment>? {
        // Keyed by the host id, so this only finds a list when the fragment is a stack host seen
        // when recording.
        return childListsByParentId[FragmentIds.getHostId(fragment)]
    }

    fun getChildrenOfHost(fragment: GameStackFragment): MutableList<Fragment>? {
        return childListsByParentId[FragmentIds.getHostId(fragment)]
    }

    /**
     * True only when the tag is non-null and FragmentIds.getDepth returns 0.
     */
    fun isRootFragment(fragment: FragmentRequest<*, *>): Boolean {
        return fragment.tag != null && FragmentIds.getDepth(fragment) == 0
    }

    fun release() {
        fragmentManager?.unregisterFragmentLifecycleCallbacks(lifecycleCallbacks)
        fragmentManager = null
        childListsByParentId.clear()
    }

    companion object
}
