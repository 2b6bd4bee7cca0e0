package com.vk.attachpicker

import androidx.appcompat.app.AppCompatActivity

/** The activity that picks attachments; screens shown inside it hide their own toolbar. */
open class AttachActivity : AppCompatActivity()
