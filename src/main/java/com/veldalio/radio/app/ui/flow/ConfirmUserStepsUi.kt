/*
 * Two shared string key constants: one for the last (parent) node, one for the start node.
 */
package com.veldalio.radio.app.ui.flow

const val LAST_NODE_KEY = "parent"
const val START_NODE_KEY = "start"
