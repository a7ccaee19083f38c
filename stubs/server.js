// Stand-in for the app's Socket.IO signaling server, which no registry serves: a small working
// replacement made with socket.io, for the start command and the tests. It relays chat and a
// voice call's signaling between the connections, as TTPPlugin's calls and listeners expect.
// Usage: node server.js PORT (0 picks a free port). It prints its port, then each event it gets
// and where it sent it.
const { createServer } = require('http');
const { Server } = require('socket.io');

const httpServer = createServer();
const io = new Server(httpServer);
let rooms = 0;

// The connections whose handshake query has that value under key.
function connections(key, value) {
  return [...io.sockets.sockets.values()].filter((s) => s.handshake.query[key] === value);
}

function send(event, data, key, value) {
  const to = connections(key, value);
  to.forEach((s) => s.emit(event, data));
  console.log(`  sent ${event} to ${key} ${value} (${to.length} connection${to.length === 1 ? '' : 's'}): ${JSON.stringify(data)}`);
}

io.on('connection', (socket) => {
  const { incidentID, userType, userID } = socket.handshake.query;
  const log = (text) => console.log(`${userID}: ${text}`);
  log(`connected with incidentID=${incidentID} userType=${userType} userID=${userID}`);

  socket.on('message', (message) => {
    log(`message ${JSON.stringify(message)}`);
    send('newMessage', message, 'incidentID', incidentID);
  });
  socket.on('create', (ack) => {
    const room = String(++rooms);
    socket.join(room);
    log(`create: room ${room} created and joined`);
    if (typeof ack === 'function') ack(room);
  });
  socket.on('join', (room) => {
    socket.join(room);
    log(`join: room ${room} joined`);
  });
  socket.on('ready', () => {
    const voiceRooms = [...socket.rooms].filter((room) => room !== socket.id);
    socket.to(voiceRooms).emit('ready');
    log(`ready: sent to the others in rooms [${voiceRooms.join(', ')}]`);
  });
  socket.on('offer', ({ type, sdp, receiver }) => {
    log(`offer ${JSON.stringify({ type, sdp, receiver })}`);
    send('offer', { caller: userID, event: { type, sdp } }, 'userID', receiver);
  });
  socket.on('answer', ({ type, sdp, caller }) => {
    log(`answer ${JSON.stringify({ type, sdp, caller })}`);
    send('answer', { type, sdp, callee: userID }, 'userID', caller);
  });
  socket.on('candidate', ({ type, label, id, candidate, sendTo }) => {
    log(`candidate ${JSON.stringify({ type, label, id, candidate, sendTo })}`);
    send('candidate', { type, label, id, candidate }, 'userID', sendTo);
  });
  socket.on('disconnect', (reason) => log(`disconnected (${reason})`));
});

httpServer.listen(Number(process.argv[2] || 0), '127.0.0.1', () => {
  console.log(`signaling server listening on port ${httpServer.address().port}`);
});
