package com.example.ui.screens

// Maps an item index to the key of the item at that position.
fun itemKeyAt(key: (Any?) -> Any, rows: List<Any?>): (Int) -> Any = { index -> key(rows[index]) }
