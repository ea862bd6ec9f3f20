package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import nl.talbenix.tjuna.groeigids.activities.add.Disease;
import nl.talbenix.tjuna.groeigids.activities.add.Event;
import nl.talbenix.tjuna.groeigids.activities.add.Length;
import nl.talbenix.tjuna.groeigids.activities.add.Milestone;
import nl.talbenix.tjuna.groeigids.activities.add.Tooth;
import nl.talbenix.tjuna.groeigids.activities.add.Vaccination;
import nl.talbenix.tjuna.groeigids.models.BaseModel;

public class EditClickListener implements View.OnClickListener {
    private BaseModel entry;
    private Activity context;

    public EditClickListener(Activity context, BaseModel entry) {
        this.entry = entry;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (entry.getType()) {
            case 1:
                intent = new Intent(context, Length.class);
                break;
            case 2:
                intent = new Intent(context, Event.class);
                break;
            case 3:
                intent = new Intent(context, Milestone.class);
                break;
            case 4:
                intent = new Intent(context, Tooth.class);
                break;
            case 5:
                intent = new Intent(context, Vaccination.class);
                break;
            case 6:
                intent = new Intent(context, Disease.class);
                break;
        }

        if (intent != null) {
            intent.putExtra("entry", entry);
            context.startActivityForResult(intent, 22);
        }
    }
}
