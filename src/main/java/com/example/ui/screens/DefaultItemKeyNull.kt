package com.example.ui.screens

// Default content type for list items: none.
fun defaultItemContentType(row: Any?): Any? = null
