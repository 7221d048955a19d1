<script type="text/javascript">
/* Buttons and quick notes of the join waitlist and add reservation pages built by the app. */
(function () {
    function byId(id) {
        return document.getElementById(id);
    }
    function value(id) {
        var element = byId(id);
        return (element && element.value) ? String(element.value).trim() : '';
    }
    function party() {
        return {
            partyName: value('KioskPartyName'),
            partySize: value('KioskPartySize'),
            partyPhone: value('KioskPartyPhone'),
            countrycode: value('KioskCountryCode'),
            partyNotes: value('KioskPartyNotes'),
            partyResource: value('KioskPartyResource')
        };
    }
    function onClick(id, handler) {
        var element = byId(id);
        if (element) {
            element.onclick = handler;
        }
    }

    onClick('KioskJoinWaitlistbutton', function () {
        join_waitlist_data.addToWaitlist(JSON.stringify(party()));
    });
    onClick('KioskJoinWaitlistBackButton', function () {
        join_waitlist_data.showMainView();
    });
    onClick('KioskAddReservation', function () {
        var reservation = party();
        reservation.partyDate = value('KioskDatePicker');
        reservation.partyHour = value('KioskHourPicker');
        reservation.partyMinute = value('KioskMinutePicker');
        reservation.partyAMPM = value('KioskAMPMPicker');
        reservation_data.addToReservation(JSON.stringify(reservation));
    });
    onClick('KioskAddReservationBack', function () {
        reservation_data.showMainView();
    });

    /* Quick notes: the hidden input holds the notes joined with "#$@#$##"; typing in the notes
       field lists the matching ones, and a tap fills the field. */
    var notesInput = byId('KioskPartyNotes');
    var quickNotes = byId('kiosk_quick_notes_interface');
    if (!notesInput || !quickNotes || !quickNotes.value) {
        return;
    }
    var notes = quickNotes.value.split('#$@#$##');

    function closeList() {
        var lists = document.getElementsByClassName('autocomplete-items');
        while (lists.length > 0) {
            lists[0].parentNode.removeChild(lists[0]);
        }
    }
    function showList() {
        closeList();
        var typed = notesInput.value.toLowerCase();
        var list = document.createElement('div');
        list.className = 'autocomplete-items';
        for (var i = 0; i < notes.length; i++) {
            if (notes[i] && notes[i].toLowerCase().indexOf(typed) !== -1) {
                var item = document.createElement('div');
                item.textContent = notes[i];
                item.onclick = function () {
                    notesInput.value = this.textContent;
                    closeList();
                };
                list.appendChild(item);
            }
        }
        notesInput.parentNode.appendChild(list);
    }
    notesInput.addEventListener('focus', showList);
    notesInput.addEventListener('input', showList);
    document.addEventListener('click', function (event) {
        if (event.target !== notesInput) {
            closeList();
        }
    });
})();
</script>
